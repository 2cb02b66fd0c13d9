package com.talmelin.core.config.v4.app;

/**
 * A top bar menu entry. showAsAction is "always", "ifRoom" or "never"; icon is a drawable name;
 * path, when set, is shown as content of the infos screen.
 */
public class ConfigAppTopBarMenuItem {
    /**
     * All fields are public and start null; no value is checked here.
     */
    public String id;
    public String title;
    public String icon;
    public String showAsAction;
    public String contentDescription;
    public String path;
}
