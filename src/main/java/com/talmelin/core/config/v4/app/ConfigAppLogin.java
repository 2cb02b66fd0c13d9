package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueNumber;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @apiDef ConfigAppLogin
 * @apiParam (Login) {ConfigValueNumber="[v3]"} token_validity_period The token validity period. Value is 24 by default
 * @apiParam (Login) {ConfigValueString="[v3]"} [headerTitle="@GT_AUTH_LOGIN_HEADER_TITLE"] Title displayed above the form
 * @apiParam (Login) {ConfigValueString="[v3]"} [headerSubtitle="@GT_AUTH_LOGIN_HEADER_SUBTITLE"] Subtitle displayed above the form
 * @apiParam (Login) {ConfigAppLoginViews="[v3]"} templates The templates of this screen
 */
public class ConfigAppLogin extends ConfigAppViewBase {

    /**
     * Accepted login identifiers, which default to both email and username.
     */
    public ArrayList<String> login_type = new ArrayList<>(Arrays.asList("email", "username"));
    /**
     * The default token validity period is 24; the unit is not stated here.
     */
    public ConfigValueNumber token_validity_period = new ConfigValueNumber("token validity period", 24);

    /**
     * These are optional prefilled credentials and stay null unless the JSON provides them.
     */
    public String default_login;
    public String default_password;
    public ConfigValueString headerTitle = new ConfigValueString("Header title", "@GT_AUTH_LOGIN_HEADER_TITLE");
    public ConfigValueString headerSubtitle = new ConfigValueString("Header subtitle", "@GT_AUTH_LOGIN_HEADER_SUBTITLE");
    public ConfigAppLoginViews templates = new ConfigAppLoginViews();

}
