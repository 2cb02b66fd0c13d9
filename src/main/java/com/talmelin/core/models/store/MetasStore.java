/*
 * Wraps a name-to-value map that starts empty and that MetasStoreDeserializer fills.
 */
package com.talmelin.core.models.store;

import java.util.HashMap;

public class MetasStore {

    public HashMap<String, Object> value = new HashMap<String, Object>();

    public MetasStore() {

    }

}
