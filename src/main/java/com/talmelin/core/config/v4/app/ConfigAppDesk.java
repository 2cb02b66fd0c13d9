/*
 * Configures the desk screen: bottom bar, report flag and templates. Whether the desk is enabled
 * is decided by DeskItemsManager rather than by the JSON.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.ui.desk.items.DeskItemsManager;

/**
 * @apiParam (Desk) {ConfigBottomBar} bottomBar The bottom bar of desk view
 */
public class ConfigAppDesk extends ConfigAppViewBase {

    @Override
    public boolean isEnabled() {
        // Overwrites the stored enabled flag on every call. A desk with no enabled items is off
        // whatever the JSON said.
        boolean activated = DeskItemsManager.getInstance().getEnabledItems().size() > 0;
        enabled = activated;
        return activated;
    }

    public ConfigBottomBar bottomBar = new ConfigBottomBar();
    public ConfigValueBoolean report = new ConfigValueBoolean("", false);
    public ConfigAppDeskViews templates = new ConfigAppDeskViews();

}
