/*
 * Token and content API id of a v1 book link request, fixed at construction.
 */
package com.talmelin.core.apis.v1.book;

import com.talmelin.core.apis.core.book.APIBookParams;

public class APIBookParamsV1 extends APIBookParams {
    public final String mToken;
    public final String mApiId;

    public APIBookParamsV1(String token, String apiId) {
        mToken = token;
        mApiId = apiId;
    }
}
