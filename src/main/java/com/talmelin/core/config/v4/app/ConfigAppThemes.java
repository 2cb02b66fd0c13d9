/*
 * Maps theme names to themes, starting with one default theme, and selects the theme named by
 * current.
 */
package com.talmelin.core.config.v4.app;

import java.util.HashMap;

public class ConfigAppThemes {
    public String current = "default";
    public final HashMap<String, ConfigAppTheme> themes = createThemes();

    private HashMap<String, ConfigAppTheme> createThemes() {
        HashMap<String, ConfigAppTheme> themes = new HashMap<>();
        themes.put("default", new ConfigAppTheme());
        return themes;
    }

    public ConfigAppTheme getTheme() {
        // Returns null when current names no entry in the map.
        return themes.get(current);
    }
}
