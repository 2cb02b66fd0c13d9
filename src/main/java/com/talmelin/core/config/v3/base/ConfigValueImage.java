package com.talmelin.core.config.v3.base;

/**
 * A drawable name or an image URL; empty means no image.
 */
public class ConfigValueImage extends ConfigValue {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as passed; nothing here tells a drawable name from a URL.
     */
    private String value;

    public ConfigValueImage(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
