/*
 * Loads a book's configuration from JSON, accepting either the section-based format or a version-4
 * file whose values are copied across. loadV2 is the main path: it deep-copies a starting config,
 * applies app-level flags from ConfigManager, and then lets loadOrDefault read the file.
 * loadOrDefault checks for version 4 with isVersion4 and either maps the file through
 * copyFromConfig4 or parses it with parseJson. parseJson builds one Gson instance on first use,
 * keeps it in the static gson field and reuses it for every later call.
 */
package com.talmelin.core.config.v3.book;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmelin.core.config.v3.base.ConfigValue;
import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueColorList;
import com.talmelin.core.config.v3.base.ConfigValueDeserializer;
import com.talmelin.core.config.v3.base.ConfigValueImage;
import com.talmelin.core.config.v3.base.ConfigValueNumber;
import com.talmelin.core.config.v3.base.ConfigValueNumberList;
import com.talmelin.core.config.v3.base.ConfigValueSelect;
import com.talmelin.core.config.v3.base.ConfigValueString;
import com.talmelin.core.config.v3.base.ConfigValueStringList;
import com.talmelin.core.config.v4.book.ConfigBook4;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBook extends Config implements Serializable {

    /**
     * The public field names are the JSON keys Gson fills. Gson uses the no-arg constructor, so
     * any key missing from the file keeps the default that its section sets.
     */
    public ConfigBookFunctionalities functionalities = new ConfigBookFunctionalities();
    public ConfigBookReader reader = new ConfigBookReader();
    public ConfigBookNavigationHelpers navigation_helpers = new ConfigBookNavigationHelpers();
    public ConfigBookSearch search = new ConfigBookSearch();
    public ConfigBookTopBar topbar = new ConfigBookTopBar();
    public ConfigBookSidebar sidebar = new ConfigBookSidebar();
    private static final long serialVersionUID = 1L;

    /**
     * Because the field is static, Java serialization skips it and SerializationUtils.clone never
     * copies it.
     */
    public static Gson gson;

    /**
     * Set by loadOrDefault only for a version-4 file, where it keeps the full parsed object next
     * to the copied values.
     */
    public ConfigBook4 config4;

    public ConfigBook() {
        super();
        // Sets version 2. The three sections created again here replace the instances made by the
        // field initializers with fresh defaults.
        this.setVersion(2);
        sidebar = new ConfigBookSidebar();
        navigation_helpers = new ConfigBookNavigationHelpers();
        functionalities = new ConfigBookFunctionalities();
    }

    /**
     * Takes only the version from configBook4. Every section keeps its field-initializer defaults,
     * and config4 stays null.
     */
    public ConfigBook(ConfigBook4 configBook4) {
        super();
        this.setVersion(configBook4.getVersion());
    }

    /**
     * Parses with org.json only to read the top-level version. Malformed JSON is logged and
     * treated as not version 4, so it goes down the Gson path instead.
     */
    private static boolean isVersion4(String configBookString) {
        try {
            JSONObject json = new JSONObject(configBookString);
            return json.has("version") && json.getInt("version") == 4;
        } catch (JSONException e) {
            Log.e("isConfigBook4", "Could not parse malformed JSON in ConfigBook.class");
            return false;
        }
    }

    /**
     * Overwrites five feature flags, the top-bar title and three top-bar display fields on the
     * given configBook. For example, mode "delay" with a delay of 5 leaves above and toggable true
     * and sets timeout to 5. A mode outside the three cases leaves those three fields untouched,
     * and a null mode throws NullPointerException from the switch.
     */
    private static void copyFromConfig4(ConfigBook configBook, ConfigBook4 configBook4) {

        configBook.functionalities.bookmarks.setValue(configBook4.getFeatures().getBookmarks());
        configBook.functionalities.highlight.setValue(configBook4.getFeatures().getHighlights());
        configBook.functionalities.search.setValue(configBook4.getFeatures().getSearch());
        configBook.functionalities.notes.setValue(configBook4.getFeatures().getNotes());
        configBook.functionalities.accessibility.setValue(configBook4.getFeatures().getAccessibility());
        configBook.topbar.title.setValue(configBook4.getTopbar().getDisplay().getTitle());
        switch(configBook4.getTopbar().getDisplay().getMode()) {
            case "tap":
                configBook.topbar.above.setValue(true);
                configBook.topbar.toggable.setValue(true);
                configBook.topbar.timeout.setValue(0);
                break;
            case "always":
                configBook.topbar.above.setValue(false);
                configBook.topbar.toggable.setValue(false);
                configBook.topbar.timeout.setValue(null);
                break;
            case "delay":
                configBook.topbar.above.setValue(true);
                configBook.topbar.toggable.setValue(true);
                configBook.topbar.timeout.setValue(configBook4.getTopbar().getDisplay().getDelay());
                break;
        }
    }

    /**
     * Returns configBook unchanged when the file cannot be read. A version-4 file is mapped onto
     * the passed object, so its other defaults survive. Any other file discards the passed object
     * and returns either the app's default config book or a fresh parse of the file, which is read
     * a second time.
     */
    private static ConfigBook loadOrDefault(String bookLocation, ConfigBook configBook) {
        String configBookString = FileUtils.readFile(bookLocation, "UTF-8");
        if(configBookString == null) {
            return configBook;
        }

        boolean isV4 = isVersion4(configBookString);
        if (isV4) {
            Gson gsonFor4 = new GsonBuilder().create();
            ConfigBook4 configBook4 = gsonFor4.fromJson(configBookString, ConfigBook4.class);
            copyFromConfig4(configBook, configBook4);
            configBook.config4 = configBook4;
        } else {
            boolean disableConfigBookV3 = ConfigManager.getInstance().getConfigApp().screens.reader.features.disableConfigBookV3;
            if (disableConfigBookV3) {
                configBook =  ConfigManager.getInstance().getDefaultConfigBook();
            } else {
                configBook = ConfigBook.parseJson(FileUtils.readFile(bookLocation, "UTF-8"));
            }
        }
        return configBook;
    }

    /**
     * Loads ConfigBook (in any older version) from file. In case that file
     * does not exist null is returned.
     */
    public static ConfigBook load(String bookLocation) {
        // Only a missing file gives null. The content is always parsed as the section-based
        // format, even when the file is version 4.
        if (!(new File(bookLocation)).exists()) {
            return null;
        }
        return ConfigBook.parseJson(FileUtils.readFile(bookLocation, "UTF-8"));
    }


    private static ConfigBook parseJson(String jsonString) {
        if (ConfigBook.gson == null) {
            // Each ConfigValue subtype is registered separately because registerTypeAdapter
            // matches only the exact declared type, not its subclasses.
            ConfigBook.gson = new GsonBuilder()
                .registerTypeAdapter(ConfigValue.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueBoolean.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueString.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueStringList.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueSelect.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueColor.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueImage.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueColorList.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueNumberList.class, new ConfigValueDeserializer())
                .registerTypeAdapter(ConfigValueNumber.class, new ConfigValueDeserializer())
                .create();
        }

        return gson.fromJson(jsonString, ConfigBook.class);
    }

    public static ConfigBook loadFromAsset(Context context, String CONFIG_ASSET_PATH) {
        String jsonString = FileUtils.readFileToStringFromAssets(context, CONFIG_ASSET_PATH);

        return ConfigBook.parseJson(jsonString);
    }

    public static ConfigBook loadV2(ConfigBook configBook, String bookLocation) {
        ConfigBook source = configBook;
        // Deep-copies through Java serialization, so copyFromConfig4 changes the copy and never
        // the caller's object. A null input gives a null copy.
        configBook = SerializationUtils.clone(configBook);
        if (source != null) {
            // Config is not serializable, so its version is not carried over by the clone.
            configBook.version = source.version;
        }

        boolean forceDefaultConfigBook = ConfigManager.getInstance().getConfigApp().screens.reader.features.forceDefaultConfigBook;
        // When forceDefaultConfigBook is set, the copy is returned without reading the file, and
        // it is null if null was passed in.
        if (forceDefaultConfigBook) {
            return configBook;
        }

        // A null starting config falls back to a version-2 config built by the no-arg constructor.
        if (configBook == null) {
            configBook = new ConfigBook();
        }
        return loadOrDefault(bookLocation, configBook);

    }
}
