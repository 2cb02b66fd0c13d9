package com.talmelin.core.config.v4.app;

/**
 * @apiDef ConfigAppPasswordRecoveryViews
 * @apiParam (Known templates) {ConfigAppPasswordRecovery_Generic} generic
 */
public class ConfigAppPasswordRecoveryViews {
    /**
     * Holds the settings for the generic template of the password recovery screen.
     */
    public ConfigAppPasswordRecovery_Generic generic = new ConfigAppPasswordRecovery_Generic();
}
