/*
 * Holds one text setting under its display name; the value may be null and setValue replaces it
 * after construction.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueString extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private String value;

    public ConfigValueString(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
