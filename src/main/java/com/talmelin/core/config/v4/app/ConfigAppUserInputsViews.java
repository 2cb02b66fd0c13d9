/*
 * Groups the user inputs templates; only the generic one is defined.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppUserInputsViews {
    public ConfigAppUserInputs_Generic generic = new ConfigAppUserInputs_Generic();
}
