/*
 * Keeps the strings of a JSON array and converts each through ConfigValueColor.toColor only when
 * read.
 */
package com.talmelin.core.config.v3.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Colours kept as written, read as ARGB ints (see ConfigValueColor).
 */
public class ConfigValueColorList extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> value = new ArrayList<>();

    /**
     * Each element is read with getAsString, so an element that is a JSON object throws.
     */
    public ConfigValueColorList(String name, JsonArray colors) {
        super(name);
        for (JsonElement color : colors) {
            value.add(color.getAsString());
        }
    }

    /**
     * Builds a new list on every call and resolves "@" references then, so the result follows the
     * current theme; a reference that is neither a colour nor an Integer gives 0.
     */
    public ArrayList<Integer> getValue() {
        ArrayList<Integer> colors = new ArrayList<>();
        for (String color : value) {
            colors.add(ConfigValueColor.toColor(color));
        }
        return colors;
    }
}
