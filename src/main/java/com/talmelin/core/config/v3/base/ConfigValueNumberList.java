/*
 * Builds a list of integer settings from a Gson JSON array, converting the elements in order when
 * constructed; getValue then hands out that same list.
 */
package com.talmelin.core.config.v3.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class ConfigValueNumberList extends ConfigValue {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Integer> value = new ArrayList<>();

    public ConfigValueNumberList(String name, JsonArray numbers) {
        super(name);
        for (JsonElement number : numbers) {
            // A numeric string such as "7" parses to 7, while a non-numeric element makes Gson
            // throw and the constructor fail.
            value.add(number.getAsInt());
        }
    }

    public ArrayList<Integer> getValue() {
        return value;
    }
}
