/*
 * Groups the shelf templates; only the generic one is defined.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppShelfViews {
    public ConfigAppShelf_Generic generic = new ConfigAppShelf_Generic();
}
