/*
 * Groups the register screen templates; only the generic one is defined.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppRegisterViews {
    public ConfigAppRegister_Generic generic = new ConfigAppRegister_Generic();
}
