/*
 * Gson target for one SSO provider entry; fields missing from the JSON stay null.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.annotations.SerializedName;

public class ConfigAppSSO {
    public String id;
    public String label;
    public String protocol;
    /**
     * default is a Java keyword, so the JSON key default is mapped onto _default.
     */
    @SerializedName("default")
    public Boolean _default;
    public String endpoint;
}
