package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueImage;

/**
 * @apiDef ConfigAppLogin_Generic
 * @apiParam (Properties) {ConfigValueImage} [logo=""] image.
 * @apiParam (Properties) {ConfigValueImage} [backgroundImage=""] image.
 * @apiParam (Properties) {ColorPicker="any color name / any RGB color"} [backgroundColor="rgba(52,73,94,1)"] Color of the view's background.
 * @apiParam (Properties) {Boolean="true","false"} [icons="true"] icons displayed above form fields or not.
 */
public class ConfigAppLogin_Generic {
    /**
     * An empty string for an image means no image is configured. The background defaults to an
     * opaque dark color, and the "@" values reference theme colors.
     */
    public ConfigValueImage logo = new ConfigValueImage("Logo", "");
    public ConfigValueImage backgroundImage = new ConfigValueImage("Background Image", "");
    public ConfigValueColor backgroundColor = new ConfigValueColor("Background Color", "rgba(52,73,94,1)");
    public ConfigValueBoolean icons = new ConfigValueBoolean("Icons", true);
    public ConfigValueColor color = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor actionButtonColor = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor textcolor1 = new ConfigValueColor("", "@primaryBackColor");
    public ConfigValueColor textcolor2 = new ConfigValueColor("", "@fontDarkGrey");
}
