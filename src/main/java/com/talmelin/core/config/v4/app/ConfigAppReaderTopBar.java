/*
 * Holds reader top bar settings, with its home and title items created eagerly as defaults.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppReaderTopBar {
    public String desc = "title";
    public ConfigAppReaderTopBarItemHome home = new ConfigAppReaderTopBarItemHome();
    public ConfigAppReaderTopBarItemTitle title = new ConfigAppReaderTopBarItemTitle();
}
