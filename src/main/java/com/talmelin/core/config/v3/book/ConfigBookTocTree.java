/*
 * Holds tree-layout settings for the table of contents: a single expanded flag, false by default.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

import java.io.Serializable;

public class ConfigBookTocTree implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConfigValueBoolean expanded = new ConfigValueBoolean("expanded", Boolean.FALSE);
}
