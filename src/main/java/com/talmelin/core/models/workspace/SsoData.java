/*
 * Holds an SSO voucher and converts it to and from JSON with Gson, so toString output can be
 * passed back to create.
 */
package com.talmelin.core.models.workspace;

import com.google.gson.Gson;

public class SsoData {

    public String voucher;

    public SsoData(String voucher) {
        this.voucher = voucher;
    }

    public static SsoData create(String jsonString) {
        return new Gson().fromJson(jsonString, SsoData.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
