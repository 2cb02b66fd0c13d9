/*
 * Store request parameters carrying only a session, fixed at construction.
 */
package com.talmelin.core.apis.v2.store;

import com.talmelin.core.apis.core.store.APIStoreParams;

public class APIStoreParamsLMS extends APIStoreParams {
    public final String mSession;

    public APIStoreParamsLMS(String session) {
        mSession = session;
    }
}
