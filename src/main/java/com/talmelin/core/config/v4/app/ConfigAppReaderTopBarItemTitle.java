/*
 * Style for the reader top bar title: a default color value and a text size of 17.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigAppReaderTopBarItemTitle {
    public ConfigValueColor color = new ConfigValueColor("", "#FF000000");
    public Integer size = 17;
}
