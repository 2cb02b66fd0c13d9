/*
 * Groups the reader's on/off features as labelled boolean config values, each with its default,
 * and serves as the functionalities section of ConfigBook.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

import java.io.Serializable;

/**
 * The field names are the JSON keys Gson fills, and a key missing from the file keeps the default
 * set here. When a version-4 file is loaded, bookmarks, highlight, search, notes and accessibility
 * are overwritten from its features.
 */
public class ConfigBookFunctionalities implements Serializable {
    public ConfigValueBoolean toc_sidebar = new ConfigValueBoolean("Table of content sidebar", true);
    public ConfigValueBoolean bookmarks = new ConfigValueBoolean("Bookmarks", true);
    public ConfigValueBoolean highlight = new ConfigValueBoolean("Highlights", true);
    public ConfigValueBoolean search = new ConfigValueBoolean("Search", true);
    public ConfigValueBoolean notes = new ConfigValueBoolean("Notes", true);
    public ConfigValueBoolean accessibility = new ConfigValueBoolean("Accessibility", true);
    public ConfigValueBoolean save_quiz_results = new ConfigValueBoolean("Save quiz results", false);
    /**
     * Built with the one-argument constructor, so unlike the other fields it carries no label.
     */
    public ConfigValueBoolean voice_search = new ConfigValueBoolean(false);
    public ConfigValueBoolean dictionary = new ConfigValueBoolean("Dictionary", false);
    public ConfigValueBoolean record = new ConfigValueBoolean("Record", false);
    public ConfigValueBoolean navigation_helpers_sides = new ConfigValueBoolean("Navigation Helpers sides", false);
    public ConfigValueBoolean navigation_helpers_bottom = new ConfigValueBoolean("Navigation Helpers bottom", true);
    public ConfigValueBoolean navigationHelpers = new ConfigValueBoolean("Navigation Helpers", false);
    public ConfigValueBoolean intro_page = new ConfigValueBoolean("Intro Page", false);
    public ConfigValueBoolean user_inputs = new ConfigValueBoolean("User inputs", true);

    private static final long serialVersionUID = 1L;
}
