package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueString;

/**
 * @apiDef ConfigAppNavigationHelpers
 * @apiParam (Navigation helpers) {ConfigValueString} [display_report_assignment="never"]
 */
public class ConfigAppNavigationHelpers {
    /**
     * The default value "never" means the assignment report is not shown.
     */
    public ConfigValueString display_report_assignment = new ConfigValueString("", "never");
}
