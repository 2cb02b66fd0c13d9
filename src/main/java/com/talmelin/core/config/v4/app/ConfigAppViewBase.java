/*
 * Shared screen fields: the selected template name, which defaults to generic, and an enabled flag
 * that is off by default.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppViewBase {
    public String current = "generic";
    public boolean enabled = false;
    public String external = null;

    public String getCurrent() {
        return current;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
