package com.talmelin.core.config.v4.app;

/**
 * @apiDef ConfigAppLoginViews
 * @apiParam (Known templates) {ConfigAppLogin_Generic} generic
 * @apiParam (Known templates) {ConfigAppLogin_Login1} login1
 */
public class ConfigAppLoginViews {
    /**
     * One settings object per known template; both are always present with their own defaults.
     */
    public ConfigAppLogin_Generic generic = new ConfigAppLogin_Generic();
    public ConfigAppLogin_Login1 login1 = new ConfigAppLogin_Login1();
}
