/*
 * Describes the statistics tab of the desk: it gives a fixed id, a translated title, an icon, an
 * accessibility label, the stats top bar from config, and a factory for the fragment that shows
 * the statistics. Its start and stop hooks do nothing.
 */
package com.talmelin.core.ui.desk.items.stats;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppTopBar;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.items.IDeskItem;

public class DeskItemStats implements IDeskItem
{
    public static final String ID = "GT_DESK_ITEM_STATS";

    public void start()
    {
    }

    public void stop()
    {
    }

    public String getId()
    {
        return ID;
    }

    public String getTitle()
    {
        return LocalizationManager.getInstance().translateString("GT_DESK_ITEM_STATS");
    }

    /**
     * Reports content unconditionally, whether or not any statistics exist yet.
     */
    public boolean hasContents()
    {
        return true;
    }

    public DeskBaseFragment createUi()
    {
        return DeskStatsFragment.newInstance();
    }

    public boolean hasNotification()
    {
        return false;
    }

    public int getIcon()
    {
        return R.drawable.bar_item_stats;
    }

    public String getContentDescription() {
        return LocalizationManager.getInstance().translateString("GT_DESK_BOTTOM_BAR_STATISTICS_ACCESS_LABEL");
    }

    public ConfigAppTopBar getTopBar()
    {
        return ConfigManager.getInstance().getConfigApp().screens.stats.topbar;
    }

    /**
     * Any exception while reading the stats config, for example a missing section, disables the
     * tab instead of crashing the desk.
     */
    public boolean isEnabled() {
        try {
            return ConfigManager.getInstance().getConfigApp().screens.stats.isEnabled();
        } catch (Exception e) { return false; }
    }
}
