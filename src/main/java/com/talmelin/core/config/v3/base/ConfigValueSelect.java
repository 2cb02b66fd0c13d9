package com.talmelin.core.config.v3.base;

/**
 * One option chosen among several, kept as its string.
 */
public class ConfigValueSelect extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private String value;

    /**
     * Stored as passed; nothing here checks it against a set of options.
     */
    public ConfigValueSelect(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
