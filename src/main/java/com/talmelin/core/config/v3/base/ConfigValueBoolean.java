/*
 * Boolean config value. The value is boxed, so it may be null, and getValue then returns null.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueBoolean extends ConfigValue {
    /**
     * Fixed so that serialized values stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private Boolean value;

    /**
     * Uses an empty name, as ConfigValueDeserializer also does.
     */
    public ConfigValueBoolean(Boolean value) {
        this("", value);
    }

    public ConfigValueBoolean(String name, Boolean value) {
        super(name);
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
