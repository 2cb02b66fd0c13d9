/*
 * Builds a list of text settings from a Gson JSON array, converting the elements in order when
 * constructed; getValue hands out that same list.
 */
package com.talmelin.core.config.v3.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class ConfigValueStringList extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> value = new ArrayList<>();

    public ConfigValueStringList(String name, JsonArray strings) {
        super(name);
        for (JsonElement string : strings) {
            // A JSON number comes back as its text, so 3 becomes "3"; a nested array or object
            // makes Gson throw.
            value.add(string.getAsString());
        }
    }

    public ArrayList<String> getValue() {
        return value;
    }
}
