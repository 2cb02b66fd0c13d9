/*
 * Holds the reader sidebar options: closure mode, icon names and header visibility.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

public class ConfigAppReaderSidebar {
    public Boolean manualClosure = true;
    /**
     * Both icon names stay null unless the JSON sets them.
     */
    public String selectedIcon;
    public String unselectedIcon;

    public ConfigValueBoolean display_header = new ConfigValueBoolean("display_header", true);

}
