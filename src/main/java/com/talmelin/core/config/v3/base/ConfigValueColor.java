package com.talmelin.core.config.v3.base;

import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.utils.ColorUtils;

/**
 * A colour kept as written ("#rgb", "#rrggbb", "#aarrggbb", "rgb()", "rgba()" or "@<theme field>")
 * and turned into an ARGB int when read, so "@" references follow the current theme.
 */
public class ConfigValueColor extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private String value;

    public ConfigValueColor(String name, String value) {
        super(name);
        this.value = value;
    }

    /**
     * Resolved on every call and never cached, so a theme change shows on the next read.
     */
    public Integer getValue() {
        return toColor(value);
    }

    static int toColor(String color) {
        if (color != null && color.startsWith("@")) {
            // The text after "@" names a theme field. A colour value found there is resolved in
            // turn, so chained references are followed.
            Object ref = ConfigManager.getInstance().getConfigApp().theme.getTheme().getValueForKey(color.substring(1));
            if (ref instanceof ConfigValueColor) {
                return ((ConfigValueColor) ref).getValue();
            }
            // A theme field that is neither a colour value nor an Integer gives 0, which is fully
            // transparent black.
            return ref instanceof Integer ? (Integer) ref : 0;
        }
        return ColorUtils.parse(color);
    }
}
