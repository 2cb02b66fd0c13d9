/*
 * Gson deserializer that builds ConfigAppThemes from an object with current and themes keys. The
 * default theme is parsed first. Each other theme is then parsed, passed along with the default to
 * ApplicationUtils.mergeObject, and stored under its own key, so the order of keys in the JSON
 * does not matter.
 */
package com.talmelin.core.config.v4.app;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talmelin.core.utils.ApplicationUtils;

import java.lang.reflect.Type;
import java.util.Map;

class ConfigAppThemesDeserializer implements JsonDeserializer<ConfigAppThemes> {

    @Override
    public ConfigAppThemes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonobject = json.getAsJsonObject();

        // Starts from a fresh ConfigAppThemes, so the built-in default theme is already in the map
        // and is replaced only when the JSON has a default entry.
        ConfigAppThemes themes = new ConfigAppThemes();
        // Both current and themes are required: if either is missing, get returns null and the
        // next call throws NullPointerException.
        themes.current = jsonobject.get("current").getAsString();
        JsonObject jsonthemes = jsonobject.get("themes").getAsJsonObject();
        ConfigAppTheme defaultTheme = null;

        // Need to treat default theme first to merge right themes
        for (Map.Entry<String, JsonElement> item : jsonthemes.entrySet()) {
            if (item.getKey().equals("default")) {
                defaultTheme = ConfigApp.gson.fromJson(item.getValue(), ConfigAppTheme.class);
                themes.themes.put(item.getKey(), defaultTheme);
                break;
            }
        }

        // Without a default entry, the other themes are stored without a merge, and the map keeps
        // the built-in default theme.
        if (defaultTheme == null) {
            Log.w("Config", "Default theme not found !");
        }

        for (Map.Entry<String, JsonElement> item : jsonthemes.entrySet()) {
            // Skips the default entry because the first loop has already stored it.
            if (!item.getKey().equals("default")) {
                ConfigAppTheme theme = ConfigApp.gson.fromJson(item.getValue(), ConfigAppTheme.class);
                if (defaultTheme != null) {
                    ApplicationUtils.mergeObject(theme, defaultTheme, ConfigAppTheme.class);
                }
                themes.themes.put(item.getKey(), theme);
            }
        }

        return themes;
    }
}
