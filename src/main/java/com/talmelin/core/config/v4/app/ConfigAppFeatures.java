/*
 * Holds the app-wide feature toggles, each a ConfigValueBoolean with a default. synchro,
 * changeLanguage, enableTranslation and termsValidationMandatory start on, and the rest start off.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

public class ConfigAppFeatures {

    /**
     * synchro is the only toggle here given a non-empty first constructor argument.
     */
    public ConfigValueBoolean synchro = new ConfigValueBoolean("synchro", true);
    public ConfigValueBoolean changeLanguage = new ConfigValueBoolean("", true);
    public ConfigValueBoolean enableTranslation = new ConfigValueBoolean("", true);
    public ConfigValueBoolean notifications = new ConfigValueBoolean("", false);
    public ConfigValueBoolean termsValidationMandatory = new ConfigValueBoolean("", true);
    public ConfigValueBoolean bookWatermark = new ConfigValueBoolean("", false);
    public ConfigValueBoolean store = new ConfigValueBoolean("", false);
    public ConfigValueBoolean dictionary = new ConfigValueBoolean("", false);
    public ConfigValueBoolean accessAndPurchase = new ConfigValueBoolean("", false);

}
