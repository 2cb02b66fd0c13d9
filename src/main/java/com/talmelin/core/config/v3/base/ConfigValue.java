package com.talmelin.core.config.v3.base;

import java.io.Serializable;

/**
 * Base of the typed config values; name is the human label given by the defaults.
 */
public class ConfigValue implements Serializable {
    /**
     * Fixed id: serialised values stay readable only while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String name;

    public ConfigValue(String name) {
        this.name = name;
    }
}
