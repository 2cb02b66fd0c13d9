/*
 * Settings for the user inputs screen: the shared view fields plus the templates holder.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppUserInputs extends ConfigAppViewBase {
    public ConfigAppUserInputsViews templates = new ConfigAppUserInputsViews();
}
