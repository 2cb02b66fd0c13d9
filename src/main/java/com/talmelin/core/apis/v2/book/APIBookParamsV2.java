/*
 * Session and content API id of a v2 book link request, fixed at construction.
 */
package com.talmelin.core.apis.v2.book;

import com.talmelin.core.apis.core.book.APIBookParams;

public class APIBookParamsV2 extends APIBookParams {
    public final String mSession;
    public final String mApiId;

    public APIBookParamsV2(String session, String apiId) {
        mSession = session;
        mApiId = apiId;
    }
}
