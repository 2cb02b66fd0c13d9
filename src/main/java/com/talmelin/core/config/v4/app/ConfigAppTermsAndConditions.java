/*
 * Terms and conditions URL and version number, with blank defaults.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppTermsAndConditions {
    public String url = "";
    public Integer version = 0;
}
