package com.talmelin.core.apis.v2.store;

import com.talmelin.core.apis.core.store.APIStoreParams;

/**
 * V2 shelf parameters: the session and the older token, either of which may be null.
 */
public class APIStoreParamsV2 extends APIStoreParams {
    /**
     * Set only by the constructor. The inherited mCacheToken can still be assigned separately.
     */
    public final String mSession;
    public final String mToken;

    public APIStoreParamsV2(String session, String token) {
        mSession = session;
        mToken = token;
    }
}
