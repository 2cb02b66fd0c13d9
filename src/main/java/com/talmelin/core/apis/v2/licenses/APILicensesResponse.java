/*
 * Licenses reply that extends APIResponse with two lists, one of expired books and one of license
 * packs.
 */
package com.talmelin.core.apis.v2.licenses;

import com.talmelin.core.apis.core.APIResponse;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class APILicensesResponse extends APIResponse {

    public ArrayList<APIExpiredBookInfo> expiredBooks;
    public ArrayList<APILicensePackInfo> licenses;

    public APILicensesResponse() {
    }

}
