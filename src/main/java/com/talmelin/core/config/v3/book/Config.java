/*
 * Base for book configs: a nullable version number and the config file names.
 */
package com.talmelin.core.config.v3.book;

public class Config
{
    public Integer version;

    public static final String CONFIG_PATH = "config.json";
    public static final String DEFAULT_CONFIG_PATH = "default_config_book.json";
    public static final String DEFAULT_CORE_CONFIG_PATH = "core/config/default_config_book.json";

    /**
     * Unboxes version, so this throws NullPointerException while version is still null.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
