/*
 * Root of the settings for each screen. Every field eagerly creates the default config object for
 * its screen. Gson runs the no-argument constructor when it has one, so if this is filled by Gson,
 * screens absent from the JSON keep these defaults instead of becoming null.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppScreens {
    public ConfigAppSplashscreen splashscreen = new ConfigAppSplashscreen();
    public ConfigAppLogin login = new ConfigAppLogin();
    public ConfigAppWorkspace workspace = new ConfigAppWorkspace();
    public ConfigAppRegister register = new ConfigAppRegister();
    public ConfigAppPasswordRecovery passwordRecovery = new ConfigAppPasswordRecovery();
    public ConfigAppDesk desk = new ConfigAppDesk();
    public ConfigAppStats stats = new ConfigAppStats();
    public ConfigAppShelf shelf = new ConfigAppShelf();
    public ConfigAppStore store = new ConfigAppStore();
    public ConfigAppAssignments assignments = new ConfigAppAssignments();
    public ConfigAppMessaging messaging = new ConfigAppMessaging();
    public ConfigAppContentDetails contentDetails = new ConfigAppContentDetails();
    public ConfigAppReader reader = new ConfigAppReader();
    public ConfigAppUserProfile userProfile = new ConfigAppUserProfile();
    public ConfigAppLanguages languages = new ConfigAppLanguages();
    public ConfigAppFilters filters = new ConfigAppFilters();
    public ConfigAppUserInputs userInputs = new ConfigAppUserInputs();
}
