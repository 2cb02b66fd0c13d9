/*
 * Holds one integer setting under its display name; the value is a boxed Integer, so it may be
 * null, and setValue replaces it after construction.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueNumber extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private Integer value;

    public ConfigValueNumber(String name, Integer value) {
        super(name);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
