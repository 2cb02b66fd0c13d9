/*
 * Holds the search section's single flag, display_hint, which is off by default.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

import java.io.Serializable;

public class ConfigBookSearch implements Serializable {
    public ConfigValueBoolean display_hint = new ConfigValueBoolean("display_hint", false);

    private static final long serialVersionUID = 1L;
}
