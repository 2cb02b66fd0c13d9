/*
 * Turns the app's JSON configuration into a ConfigApp and answers questions about it. fromJson
 * parses the text with a lazily built Gson that has custom deserializers for the config value
 * types and themes. It also keeps the same text as a raw JSONObject and indexes the links by type.
 * loadFromAsset wraps fromJson and registers one language file per configured language with
 * LocalizationManager. The remaining methods read the parsed fields to pick an SSO, return link
 * URLs and terms, order the enabled screens, classify the app and start a screen's Activity
 * through reflection. The link getters and getBooleanValue only see data once fromJson has filled
 * mJsonConfig and mLinks.
 */
package com.talmelin.core.config.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talmelin.core.config.v3.book.Config;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {JSON} /0_app config.json (v4)
 * @apiName ConfigAppV4
 * @apiParam (Root) {ConfigAppFeatures} features The app features
 * @apiParam (Root) {ConfigAppThemes} theme The themes
 * @apiParam (Root) {ConfigAppScreens} screens Configure the screens
 */
public class ConfigApp extends Config {

    public static final String TAG = "ConfigApp";

    public String appStudio_id;
    public String workspace_id;
    /**
     * getAppType checks type before the two ids, so a non-null type decides the result even when
     * both ids are set.
     */
    public String type;

    public Integer editor;
    public ConfigAppThemes theme = new ConfigAppThemes();
    public ConfigAppWorkflow workflow = new ConfigAppWorkflow();
    public ConfigAppFeatures features = new ConfigAppFeatures();
    public ConfigAppScreens screens = new ConfigAppScreens();
    /**
     * Each instance gets its own list. Gson replaces it when the JSON has a "languages" array.
     * loadFromAsset reads index 0, so the list must hold at least one entry.
     */
    public ArrayList<String> languages = defaultLanguages();
    public ArrayList<ConfigAppLink> links = new ArrayList<>();
    public ArrayList<ConfigAppSSO> ssos = new ArrayList<>();
    /**
     * Built from links by refreshLinksMap and read by the link getters. Entries with an empty url
     * are left out, and for a repeated type the later link wins.
     */
    private HashMap<String, ConfigAppLink> mLinks = new HashMap<>();

    /**
     * Keep a map of links
     */
    private void refreshLinksMap() {
        // Clearing first stops entries from an earlier links list from surviving a rebuild.
        mLinks.clear();
        for (ConfigAppLink link : this.links) {
            // A link with an empty url counts as absent, so getContact returns "" for it just as
            // when there is no such link.
            if (!link.url.isEmpty()) {
                mLinks.put(link.type, link);
            }
        }
    }

    private ArrayList<String> defaultLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        languages.add("en");
        languages.add("fr");
        return languages;
    }

    /**
     * Built on the first fromJson call and reused by every later call.
     */
    public static Gson gson;

    /**
     * Raw tree of the patched JSON, used by getBooleanValue to reach keys that have no matching
     * field.
     */
    private JSONObject mJsonConfig;

    public static ConfigApp fromJson(String json) {
        if (gson == null) {
            // Each ConfigValue subtype is registered separately because registerTypeAdapter
            // matches the exact declared type only, not subclasses.
            gson = new GsonBuilder()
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
                    .registerTypeAdapter(ConfigAppThemes.class, new ConfigAppThemesDeserializer())
                    .create();
        }
        ConfigApp config = null;
        try {
            // dynamically patch the json to replace splashscreen1 value with generic
            json = json.replaceAll("splashscreen1", "generic");
            // The patched text feeds both the typed fields and the JSONObject, so both views see
            // "generic" in place of "splashscreen1".
            config = gson.fromJson(json, ConfigApp.class);
            config.mJsonConfig = new JSONObject(json);
            config.refreshLinksMap();
        } catch (Exception e) {
            // A null json string, malformed JSON or a failure in the second parse all end up here.
            // If Gson succeeded before the failure, the partly built config is still returned,
            // with mJsonConfig null and mLinks empty.
            Log.e(TAG, e.getMessage());
        }
        return config;
    }

    public static ConfigApp loadFromAsset(Context context, String fileName) {
        String configString = FileUtils.readFileToStringFromAssets(context, "config.json");
        ConfigApp config = ConfigApp.fromJson(configString);
        if (config != null) {
            // Each language needs an asset named lang_<code>.json. For example, the default list
            // loads lang_en.json and then lang_fr.json.
            for (String language: config.languages) {
                String stringLanguageFile = FileUtils.readFileToStringFromAssets(context, "lang_" + language + ".json");
                LocalizationManager.getInstance().addLanguage(language, stringLanguageFile);
            }
            // The first configured language is the default, for example "en" with the default
            // list.
            LocalizationManager.getInstance().setDefaultLanguage(config.languages.get(0));
            // The current language comes from the device locale. For example, a device set to
            // French passes "fr".
            LocalizationManager.getInstance().setCurrentLanguage(Locale.getDefault().getLanguage());
        }
        return config;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Convenience
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SSO

    public ConfigAppSSO getCurrentSSO() {
        // The first SSO flagged _default wins. With [a, b(default), c(default)] the result is b.
        // With no flagged entry it is the first SSO, and with an empty list it is null.
        for (ConfigAppSSO sso: this.ssos) {
            if (sso._default) {
                return sso;
            }
        }
        if (this.ssos.size() > 0) {
            return this.ssos.get(0);
        } else {
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Links

    public String getContact() {
        // Returns "" rather than null when no usable contact link exists.
        ConfigAppLink link = mLinks.get("contact");
        if (link != null) {
            return link.url;
        } else {
            return "";
        }
    }

    public String getPrivacyPolicy() {
        ConfigAppLink link = mLinks.get("privacy");
        if (link != null) {
            return link.url;
        } else {
            return "";
        }
    }

    public ConfigAppTermsAndConditions getTermsAndConditions() {
        ConfigAppLink link = mLinks.get("terms");
        // Unlike the other link getters, this one returns null when there are no terms, so callers
        // must check for null. Each call builds a new object.
        if (link != null && !StringUtils.isBlank(link.url)) {
            ConfigAppTermsAndConditions terms = new ConfigAppTermsAndConditions();
            terms.version = link.version;
            terms.url = link.url;
            return terms;
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Workflow

    public ConfigAppWorkflow getWorkflow() {
        // Builds the order from the screens' enabled flags rather than from the parsed workflow
        // field. The splashscreen is always first, then login, workspace, desk and reader follow
        // in that order when enabled. Indices stay consecutive, so each screen goes at the end.
        // Workspace is only considered when login is enabled. For example, login on, workspace
        // off, desk on and reader on gives splashscreen, login, desk, reader. desk.isEnabled()
        // queries DeskItemsManager, so the result can change between calls.
        ConfigAppWorkflow workflow = new ConfigAppWorkflow();
        workflow.add(0, "splashscreen");
        if (this.screens.login.isEnabled()) {
            workflow.add(1, "login");
            if (this.screens.workspace.isEnabled()) {
                workflow.add(2, "workspace");
                if (this.screens.desk.isEnabled()) {
                    workflow.add(3, "desk");
                    if (this.screens.reader.isEnabled()) {
                        workflow.add(4, "reader");
                    }
                } else if (this.screens.reader.isEnabled()) {
                    workflow.add(3, "reader");
                }
            } else if (this.screens.desk.isEnabled()) {
                workflow.add(2, "desk");
                if (this.screens.reader.isEnabled()) {
                    workflow.add(3, "reader");
                }
            } else if (this.screens.reader.isEnabled()) {
                workflow.add(2, "reader");
            }
        } else {
            if (this.screens.desk.isEnabled()) {
                workflow.add(1, "desk");
                if (this.screens.reader.isEnabled()) {
                    workflow.add(2, "reader");
                }
            } else if (this.screens.reader.isEnabled()) {
                workflow.add(1, "reader");
            }
        }
        return workflow;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // App Studio


    public enum AppType {
        Library, Lms, Specific
    }

    /**
     * With type null, appStudio_id "x" and workspace_id "" the result is Lms. With both ids
     * non-empty it is Library. With no type and no appStudio_id it is Specific.
     */
    public AppType getAppType() {
        if (type != null) {
            switch (type) {
                case "library":
                    return AppType.Library;
                case "lms":
                    return AppType.Lms;
                default:
                    return AppType.Specific;
            }
        } else if (appStudio_id != null && !appStudio_id.isEmpty()) {
            if (workspace_id != null && !workspace_id.isEmpty()) {
                return AppType.Library;
            } else {
                return AppType.Lms;
            }
        } else {
            return AppType.Specific;
        }
    }

    public String getAppStudioId() {
        return appStudio_id;
    }

    public String getWorkspaceId() {
        return workspace_id;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Launch

    public void launchView(Activity activity, String viewName) {
        // The class is com.talmelin.core.ui.<viewname in lower case>.<ViewName> + toPascalCase(
        // "Activity_" + screens.<viewName>.current), e.g. "passwordRecovery" with "generic" gives
        // ui.passwordrecovery.PasswordRecoveryActivityGeneric, as WorkflowManager.displayView names it.
        String activityClassName = "Activity_";
        try {
            // viewName must match a public field of screens exactly, and that field's object must
            // have a public "current" field. A missing field or class is printed and no Activity
            // starts.
            Field field = this.screens.getClass().getField(viewName);
            Object viewObject = field.get(screens);
            field = viewObject.getClass().getField("current");
            Object currentValue = field.get(viewObject);
            activityClassName += (String)currentValue;
            // The class is loaded through the activity's class loader, so it only has to exist in
            // the app at runtime.
            Intent intent = new Intent(activity, activity.getClassLoader().loadClass("com.talmelin.core.ui." + viewName.toLowerCase() + "." + StringUtils.capitalizeFirstLetter(viewName) + StringUtils.toPascalCase(activityClassName)));
            activity.startActivity(intent);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private

    private JSONObject getJsonObjectForPath(String[] components) {
        // Walks every component except the last and returns the object that holds the leaf key.
        // ["reader","features","tts"] returns the object at reader.features. A single component
        // returns the root. A missing or non-object step gives null.
        JSONObject jsonObject = mJsonConfig;
        for (int i = 0 ; i < (components.length - 1) ; i++) {
            String optionModifier = components[i];
            try {
                jsonObject = jsonObject.getJSONObject(optionModifier);
            } catch (JSONException e) {
                return null;
            }
        }
        return jsonObject;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        // The dot is escaped because split takes a regex. "features.store" reads store inside
        // features.
        String[] components = key.split("\\.");
        JSONObject jsonObject = getJsonObjectForPath(components);
        if (jsonObject != null) {
            // optBoolean falls back to defaultValue when the leaf is absent or cannot be read as a
            // boolean.
            return jsonObject.optBoolean(components[components.length - 1], defaultValue);
        } else {
            return defaultValue;
        }
    }



}
