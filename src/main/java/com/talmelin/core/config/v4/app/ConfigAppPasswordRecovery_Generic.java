package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueImage;

/**
 * @apiDef ConfigAppPasswordRecovery_Generic
 * @apiParam (Properties) {ConfigValueImage} [backgroundImage=""] image.
 * @apiParam (Properties) {ColorPicker="any color name / any RGB color"} [backgroundColor="rgba(52,73,94,1)"] background color.
 * @apiParam (Properties) {ConfigValueImage} [logo=""] image.
 * @apiParam (Properties) {Boolean="true","false"} [icons="true"] Show icons above fields.
 */
public class ConfigAppPasswordRecovery_Generic {
    /**
     * Empty image values mean no image. The background is an opaque dark default, and the text
     * colors reference theme colors.
     */
    public ConfigValueImage backgroundImage = new ConfigValueImage("Background Image", "");
    public ConfigValueColor backgroundColor = new ConfigValueColor("Background Color", "rgba(52,73,94,1)");
    public ConfigValueImage logo = new ConfigValueImage("Logo", "");
    public ConfigValueBoolean icons = new ConfigValueBoolean("Icons", true);
    public ConfigValueColor color = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor textcolor1 = new ConfigValueColor("", "@primaryBackColor");
    public ConfigValueColor textcolor2 = new ConfigValueColor("", "@fontDarkGrey");
}
