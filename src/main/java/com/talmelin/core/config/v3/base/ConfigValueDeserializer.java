package com.talmelin.core.config.v3.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a config value from its plain JSON form: a boolean, a number, a string (colours, images,
 * selects and strings) or an array (lists). The label of the default is not kept.
 */
public class ConfigValueDeserializer implements JsonDeserializer<ConfigValue> {

    @Override
    public ConfigValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Dispatch is on the requested type, not on the JSON's form, so the declared field type
        // picks the subclass.
        if (typeOfT == ConfigValueBoolean.class) {
            return new ConfigValueBoolean("", json.getAsBoolean());
        } else if (typeOfT == ConfigValueNumber.class) {
            // getAsInt truncates a fractional number; for example, 1.5 reads as 1.
            return new ConfigValueNumber("", json.getAsInt());
        } else if (typeOfT == ConfigValueColor.class) {
            return new ConfigValueColor("", json.getAsString());
        } else if (typeOfT == ConfigValueImage.class) {
            return new ConfigValueImage("", json.getAsString());
        } else if (typeOfT == ConfigValueSelect.class) {
            return new ConfigValueSelect("", json.getAsString());
        } else if (typeOfT == ConfigValueColorList.class) {
            // getAsJsonArray throws if the JSON is not an array, for example a single string.
            return new ConfigValueColorList("", json.getAsJsonArray());
        } else if (typeOfT == ConfigValueStringList.class) {
            return new ConfigValueStringList("", json.getAsJsonArray());
        } else if (typeOfT == ConfigValueNumberList.class) {
            return new ConfigValueNumberList("", json.getAsJsonArray());
        }
        // Any other requested type, the base ConfigValue included, gets a string. getAsString
        // turns a number or boolean into its text, so true becomes "true".
        return new ConfigValueString("", json.getAsString());
    }
}
