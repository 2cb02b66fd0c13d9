/*
 * Serves reading accessibility settings from three sources, two of them keyed by the current user
 * id. Display limits and contrasts come from a JSON asset parsed by loadConfig. Per-book settings
 * come from the BookAccessibility database, and user-wide ones such as font path and page mode
 * come from the UserPreferences database. The per-model getters turn a null or partly filled
 * Accessibility into usable values by falling back to fixed defaults. loadConfig must run before
 * any method that reads the config, because config stays null until then.
 */
package com.talmelin.core.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmelin.core.config.accessibility.ConfigAccessibility;
import com.talmelin.core.config.accessibility.ConfigAccessibilityContrast;
import com.talmelin.core.config.accessibility.ConfigAccessibilityDeserializer;
import com.talmelin.core.database.core.IDatabaseAccessibility;
import com.talmelin.core.database.core.IDatabaseBookAccessibility;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AccessibilityManager {
    public final static String CONTRAST_DEFAULT  = "default";
    public final static String CONTRAST_SEPIA    = "sepia";
    public final static String CONTRAST_NEGATIVE = "negative";
    public final static String CONTRAST_POSITIVE = "positive";

    /**
     * Shared instance, created lazily under the class lock in getInstance.
     */
    private static AccessibilityManager instance;

    /**
     * Parsed accessibility.json; null before loadConfig runs and after a failed read.
     */
    private ConfigAccessibility config;

    /**
     * Both database getters look a manager up by category name and cast it, so a manager of
     * another type fails here with ClassCastException.
     */
    private IDatabaseBookAccessibility getBookDatabase() {
        Object db = DatabaseManager.getManagerByCategory("BookAccessibility");
        return (IDatabaseBookAccessibility)db;
    }

    private IDatabaseAccessibility getUserPreferencesDatabase() {
        Object db = DatabaseManager.getManagerByCategory("UserPreferences");
        return (IDatabaseAccessibility)db;
    }

    public static synchronized AccessibilityManager getInstance() {
        if(instance == null) instance = new AccessibilityManager();
        return instance;
    }

    public ConfigAccessibility getConfig() {
        return config;
    }

    /**
     * Rebuilds the name-to-contrast map on every call; if two contrasts share a name, the later
     * one in the config wins.
     */
    public HashMap<String, ConfigAccessibilityContrast> getContrasts() {
        HashMap<String, ConfigAccessibilityContrast> map = new HashMap<>();
        for(ConfigAccessibilityContrast contrast: getConfig().getContrasts()) {
            map.put(contrast.getName(), contrast);
        }
        return map;
    }

    /**
     * An unknown contrast name yields an empty string, not null; getFontColorFromContrast follows
     * the same rule.
     */
    public String getBackgroundColorFromContrast(String contrastName) {
        String bgColor = "";
        ConfigAccessibilityContrast contrast = getContrasts().get(contrastName);
        if(contrast!=null) {
            bgColor = contrast.getBackgroundColor();
        }
        return bgColor;
    }

    public String getFontColorFromContrast(String contrastName) {
        String fontColor = "";
        ConfigAccessibilityContrast contrast = getContrasts().get(contrastName);
        if(contrast!=null) {
            fontColor = contrast.getFontColor();
        }
        return fontColor;
    }

    public String getCurrentFontPath() {
        return getUserPreferencesDatabase().getAccessibilityFontPath(UsersManager.getInstance().getUserId());
    }

    /**
     * The localized default-font label always comes first, so config font names start at index 1.
     */
    public ArrayList<String> getFontNames() {
        ArrayList<String> fonts = new ArrayList<>();
        fonts.add(StringUtils.getString("GT_ACCESSIBILITY_FONT_DEFAULT"));
        fonts.addAll(getConfig().getFontNames());
        return fonts;
    }

    public int getFontSizeMin() {
        return getConfig().getFontSizeMin();
    }

    public int getFontSizeStep() {
        return getConfig().getFontSizeStep();
    }

    public int getFontSizeMax() {
        return getConfig().getFontSizeMax();
    }

    /**
     * Never returns null: a null sharingId skips the lookup, and that case or a database miss
     * yields a new Accessibility carrying the given sharingId.
     */
    public Accessibility getBookAccessibility(String sharingId) {
        Accessibility accessibility = null;
        if (sharingId != null) {
            String userId = UsersManager.getInstance().getUserId();
            accessibility = getBookDatabase().getBookAccessibilityByUser(userId, sharingId);
        }

        if(accessibility==null) {
            accessibility = new Accessibility();
            accessibility.setSharingId(sharingId);
        }

        return accessibility;
    }

    /**
     * A null model, or a null or blank contrast name, falls back to "default".
     */
    public String getContrast(Accessibility model) {
        String contrast = CONTRAST_DEFAULT;

        if(model!=null && !StringUtils.isBlank(model.getContrastName())) {
            contrast = model.getContrastName();
        }

        return contrast;
    }

    /**
     * Only a null font name falls back to the empty string; a stored empty name is returned as it
     * is.
     */
    public String getFontName(Accessibility model) {
        String font = "";

        if(model!=null && model.getFontName()!=null) {
            font = model.getFontName();
        }

        return font;
    }

    /**
     * The stored size is used only inside the configured range, bounds included; otherwise 100 is
     * returned, even if 100 lies outside that range. With min 80 and max 200, a stored 150 gives
     * 150 and a stored 250 gives 100.
     */
    public int getFontSize(Accessibility model) {
        int fontSize = 100;

        if(model!=null && model.getFontSize()!=null) {
            int modelFontSize = model.getFontSize();
            if(modelFontSize>=getFontSizeMin() && modelFontSize<= getFontSizeMax()) {
                fontSize = modelFontSize;
            }
        }

        return fontSize;
    }

    /**
     * Falls back to the default locale's string form, such as en_US, when no language is stored.
     */
    public String getLanguage(Accessibility model) {
        String language = Locale.getDefault().toString();

        if(model!=null && model.getLanguage()!=null) {
            language = model.getLanguage();
        }

        return language;
    }

    /**
     * Defaults here and below are sound power 50, speech rate 0.5 and alternative media off, each
     * used when the model or its value is null.
     */
    public float getSoundPower(Accessibility model) {
        float soundPower = 50;

        if(model!=null && model.getSoundPower()!=null) {
            soundPower = model.getSoundPower().floatValue();
        }

        return soundPower;
    }

    public float getSpeechRate(Accessibility model) {
        float speechRate = (float)0.5;

        if(model!=null && model.getSpeechRate()!=null) {
            speechRate = model.getSpeechRate().floatValue();
        }

        return speechRate;
    }

    public boolean isAltMediaEnabled(Accessibility model) {
        boolean enabled = false;

        if(model!=null && model.getAltMediaEnabled()!=null) {
            enabled = model.getAltMediaEnabled();
        }

        return enabled;
    }

    public int getCurrentPageMode() {
        return getUserPreferencesDatabase().getCurrentPageMode(UsersManager.getInstance().getUserId());
    }

    /**
     * Parses with ConfigAccessibilityDeserializer registered for ConfigAccessibility; if the read
     * failed, the data is null, Gson returns null and config ends up null.
     */
    public void loadConfig(Context context) {
        String data = readConfigFile(context);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ConfigAccessibility.class, new ConfigAccessibilityDeserializer());
        Gson gson = builder.create();
        config = gson.fromJson(data, ConfigAccessibility.class);
    }

    /**
     * A null model is ignored; otherwise it is saved under the current user id.
     */
    public void setBookAccessibility(Accessibility accessibility) {
        if (accessibility == null) {
            return;
        }
        getBookDatabase().saveBookAccessibility(UsersManager.getInstance().getUserId(), accessibility, false);
    }

    public void setCurrentPageMode(int pageMode)
    {
        getUserPreferencesDatabase().setCurrentPageMode(UsersManager.getInstance().getUserId(), pageMode);
    }

    /**
     * Reads the asset into a byte array sized by available() and decodes it as UTF-8; an
     * IOException is printed and null is returned.
     */
    private String readConfigFile(Context context) {
        String data = null;
        try {
            InputStream inputStream = context.getAssets().open("core/config/accessibility.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            data = new String(buffer, StandardCharsets.UTF_8);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
