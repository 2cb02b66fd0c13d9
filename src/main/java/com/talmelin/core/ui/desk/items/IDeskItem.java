/*
 * Contract for a desk tab: its id and display data, top bar, state flags, fragment factory, and
 * start and stop hooks.
 */
package com.talmelin.core.ui.desk.items;

import com.talmelin.core.config.v4.app.ConfigAppTopBar;

public interface IDeskItem {
    DeskBaseFragment createUi();
    String getContentDescription();
    int getIcon();
    String getId();
    String getTitle();
    ConfigAppTopBar getTopBar();
    boolean hasContents();
    boolean hasNotification();
    boolean isEnabled();
    void start();
    void stop();
}
