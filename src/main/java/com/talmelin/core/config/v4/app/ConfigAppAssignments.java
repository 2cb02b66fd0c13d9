package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

/**
 * @api {JSON} /0_app config.json (v4)
 * @apiName assignments
 * @apiParam (Assignments) {ConfigAppAssignmentsViews} templates
 * @apiParam (Assignments) {ConfigAppAssignmentsTopBar} topbar The Top bar of assignments
 * @apiDef ConfigAppAssignmentsViews
 * @apiParam (Known templates) {ConfigAppAssignments_Generic} generic
 * @apiDef ConfigAppAssignments_Generic
 * @apiDef ConfigAppAssignmentsTopBar
 * @apiParam (Top bar) {ConfigAppTopBarMenuItem[]} menu
 */
public class ConfigAppAssignments extends ConfigAppViewBase {

    public ConfigAppAssignmentsViews templates = new ConfigAppAssignmentsViews();
    public ConfigAppTopBar topbar = new ConfigAppAssignmentsTopBar();
    public ConfigFilters filters = new ConfigFilters();
    /**
     * Color values starting with "@" reference named theme colors rather than literal colors.
     */
    public ConfigValueColor statusBandColor = new ConfigValueColor("Status band", "@secondaryColor");

    public ConfigValueColor downloadProgressBackColor = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor downloadProgressBarBackColor = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor downloadProgressBarColor = new ConfigValueColor("", "@secondaryColor");
    public ConfigValueColor progressBarColor = new ConfigValueColor("", "@secondaryColor");
    public ConfigValueColor progressBarFinishColor = new ConfigValueColor("", "@secondaryColor");

    /**
     * Default sort is by due date ascending, marked by the true flag; assignment date descending
     * is the alternative.
     */
    public ConfigSorters sorters = createSorters();

    private ConfigSorters createSorters() {
        // Assigns the field during its own initializer, and the returned value is then assigned to
        // it again.
        sorters = new ConfigSorters();
        sorters.addSorter(new ConfigSorter("GT_SORT_DUE_DATE", "due_date", "asc"), true);
        sorters.addSorter(new ConfigSorter("GT_SORT_ASSIGNMENT_DATE", "start_date", "desc"), false);
        return sorters;
    }

}
