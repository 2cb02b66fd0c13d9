/*
 * Settings for the register screen, extending the shared view base. It adds a minimum password
 * length of 8, title and subtitle keys for the header, and a templates holder that carries the
 * generic register template.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueNumber;
import com.talmelin.core.config.v3.base.ConfigValueString;

public class ConfigAppRegister extends ConfigAppViewBase {
    public ConfigValueNumber password_min_length = new ConfigValueNumber("min length", 8);
    public ConfigValueString headerTitle = new ConfigValueString("Header title", "GT_AUTH_REGISTER_HEADER_TITLE");
    public ConfigValueString headerSubtitle = new ConfigValueString("Header subtitle", "GT_AUTH_REGISTER_HEADER_SUBTITLE");
    public ConfigAppRegisterViews templates = new ConfigAppRegisterViews();
}
