/*
 * Configures the messaging view: a top bar and ARGB colors stored as plain ints.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.utils.ColorUtils;

public class ConfigAppMessaging extends ConfigAppViewBase {
    public ConfigAppTopBar topbar = new ConfigAppTopBar();

    public int actionColor = 0xff1abc9c;

    public int conversationsBackgroundColor = 0xfff7f7f7;
    public int conversationItemBackgroundColor = 0xffd8d8d8;
    /**
     * Computed once from the default item background, before Gson sets any field. A JSON
     * background alone leaves this contrasted color unchanged.
     */
    public int conversationItemTextColor = ColorUtils.getContrastedColor(conversationItemBackgroundColor);
}
