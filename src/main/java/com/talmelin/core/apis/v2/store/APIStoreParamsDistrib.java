/*
 * Store request parameters for this variant, carrying a session and an api id that are fixed at
 * construction.
 */
package com.talmelin.core.apis.v2.store;

import com.talmelin.core.apis.core.store.APIStoreParams;

public class APIStoreParamsDistrib extends APIStoreParams {
    public final String mSession;
    public final String mApiId;

    public APIStoreParamsDistrib(String session, String apiId) {
        mSession = session;
        mApiId = apiId;
    }
}
