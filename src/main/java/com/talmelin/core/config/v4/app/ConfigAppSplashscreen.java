package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueImage;

/**
 * @apiDef ConfigAppSplashscreen
 * @apiParam (Properties) {ColorPicker} [backgroundColor="#FFFFFF"] Color of the view's background.
 * @apiParam (Properties) {ConfigValueImage} [backgroundImage=""] image URL or drawable name.
 * @apiParam (Properties) {ConfigValueImage} [logo=""] drawable name.
 */
public class ConfigAppSplashscreen extends ConfigAppViewBase {
    /**
     * Built with defaults, so a splash screen always has the generic template's values.
     */
    public Views templates = new Views();

    public static class Views {
        public Generic generic = new Generic();
    }

    public static class Generic {
        /**
         * Defaults give a white background and, since empty means no image, no background image or
         * logo.
         */
        public ConfigValueColor backgroundColor = new ConfigValueColor("Background Color", "#FFFFFF");
        public ConfigValueImage backgroundImage = new ConfigValueImage("Background Image", "");
        public ConfigValueImage logo = new ConfigValueImage("Logo", "");
    }
}
