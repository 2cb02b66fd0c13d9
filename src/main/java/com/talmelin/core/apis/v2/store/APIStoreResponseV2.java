package com.talmelin.core.apis.v2.store;

import com.talmelin.core.models.store.GroupStore;

import java.util.ArrayList;

/**
 * Shelf or store content: a JSON array of groups.
 */
public class APIStoreResponseV2 extends ArrayList<GroupStore> {
}
