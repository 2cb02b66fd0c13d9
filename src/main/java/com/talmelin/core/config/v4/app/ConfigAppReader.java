package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueNumber;

/**
 * @apiDef ConfigAppReader
 * @apiParam (Reader) {ConfigAppReaderTopBar} topbar
 * @apiParam (Reader) {ConfigAppReaderSidebar} sidebar
 * @apiParam (Reader) {ConfigAppNavigationHelpers} navigation_helpers
 * @apiParam (Reader) {ConfigAppReaderFeatures} features
 * @apiParam (Reader) {ConfigAppReaderViews} templates
 * @apiParam (Reader) {ConfigValueNumber} [minReadTime=5000] The minimum read time. Value is 5000 by default
 */
public class ConfigAppReader extends ConfigAppViewBase {
    /**
     * The minimum read time defaults to 5000; the unit is not stated here.
     */
    public ConfigValueNumber minReadTime = new ConfigValueNumber("", 5000);
    public ConfigAppReaderTopBar topbar = new ConfigAppReaderTopBar();
    public ConfigAppReaderSidebar sidebar = new ConfigAppReaderSidebar();
    public ConfigAppNavigationHelpers navigation_helpers = new ConfigAppNavigationHelpers();
    public ConfigAppReaderFeatures features = new ConfigAppReaderFeatures();

    public ConfigAppReaderViews templates = new ConfigAppReaderViews();

}
