/*
 * Generic shelf template, whose background color is white by default.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigAppShelf_Generic {
    public ConfigValueColor backgroundColor = new ConfigValueColor("", "#ffffff");
}
