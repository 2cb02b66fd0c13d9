package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

/**
 * @apiDef ConfigAppAssignments_Generic
 * @apiParam (Properties) {ColorPicker="any color name / any RGB color"} [backgroundColor="#ffffff"] Color of the view's background.
 */
public class ConfigAppAssignments_Generic {
    /**
     * The default background is white; this color is a literal rather than a theme reference.
     */
    public ConfigValueColor backgroundColor = new ConfigValueColor("", "#ffffff");
}
