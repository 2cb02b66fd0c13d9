package com.talmelin.core.config.v4.app;

/**
 * @apiDef ConfigAppAssignmentsViews
 * @apiParam (Known templates) {ConfigAppAssignments_Generic} generic
 */
public class ConfigAppAssignmentsViews {
    /**
     * Holds the settings for the generic template of the assignments view.
     */
    public ConfigAppAssignments_Generic generic = new ConfigAppAssignments_Generic();
}
