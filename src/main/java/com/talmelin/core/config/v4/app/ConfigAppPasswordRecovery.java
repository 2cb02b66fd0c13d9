package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueString;

/**
 * @apiDef ConfigAppPasswordRecovery
 * @apiParam (Password recovery) {ConfigValueString="[v3]"} [headerTitle="GT_AUTH_FORGOT_PWD_HEADER_TITLE"] Title displayed above the form
 * @apiParam (Password recovery) {ConfigValueString="[v3]"} [headerSubtitle="GT_AUTH_FORGOT_PWD_HEADER_SUBTITLE"] Subtitle displayed above the form
 * @apiParam (Password recovery) {ConfigAppPasswordRecoveryViews="[v3]"} templates The templates of this screen
 */
public class ConfigAppPasswordRecovery extends ConfigAppViewBase {
    /**
     * Unlike the login header defaults, these keys have no "@" prefix.
     */
    public ConfigValueString headerTitle = new ConfigValueString("Header title", "GT_AUTH_FORGOT_PWD_HEADER_TITLE");
    public ConfigValueString headerSubtitle = new ConfigValueString("Header subtitle", "GT_AUTH_FORGOT_PWD_HEADER_SUBTITLE");
    public ConfigAppPasswordRecoveryViews templates = new ConfigAppPasswordRecoveryViews();
}
