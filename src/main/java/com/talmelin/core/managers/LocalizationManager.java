/*
 * Holds per-language string tables, resolves keys against the current language and applies the
 * results to Android view trees. addLanguage builds the tables. The first time a language is seen,
 * it is seeded from its bundled asset file, and caller JSON is overlaid on top. The first language
 * registered becomes current. getString and translateString read these tables. localizeView walks
 * a view hierarchy, translates each view's String tag and writes text, hint, content description,
 * IME label and tooltip through reflection. init must run before addLanguage, because asset
 * loading uses the stored Context. Every lookup passes the key through unchanged while the app
 * config's enableTranslation feature is off.
 */
package com.talmelin.core.managers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.TooltipCompat;

import com.google.gson.Gson;
import com.talmelin.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationManager {
    public static final String LOCAL_CHAR = "@";

    private static final LocalizationManager instance = new LocalizationManager();
    private static String tag = LocalizationManager.class.getSimpleName();
    /**
     * Registered languages, in order of first registration. An entry is added only when its table
     * is first created, so repeated addLanguage calls for one language do not duplicate it.
     */
    private final ArrayList<String> languages = new ArrayList<>();
    /**
     * Maps a language code to its key-to-text table. A missing entry means the language was never
     * added, and getString, translateString and setCurrentLanguage all treat that as unknown.
     */
    private final HashMap<String, HashMap<String, String>> translations = new HashMap<>();
    private Context context;
    private String currentLanguage;
    private String defaultLanguage;

    /**
     * On first sight of a language, creates its table and seeds it from
     * core/langs/lang_<language>.json in the assets. The table is empty if that file cannot be
     * read or parsed. Every key of json is then copied over it, so caller strings win: bundled
     * {"ok":"OK","no":"No"} merged with {"ok":"Yes"} leaves ok=Yes, no=No. Later calls for the
     * same language skip the asset file and only overlay.
     */
    private void mergeLanguage(String language, JSONObject json) {
        HashMap<String, String> strings;
        if (this.translations.get(language) == null) {
            JSONObject defaultStrings = loadLanguageFile(language);
            if (defaultStrings != null) {
                strings = new HashMap<>();
                Iterator<String> iter = defaultStrings.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        strings.put(key, defaultStrings.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                strings = new HashMap<>();
            }
            this.translations.put(language, strings);
            this.languages.add(language);
        } else {
            strings = this.translations.get(language);
        }
        if (json != null) {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    strings.put(key, json.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a language merged while no language is current becomes current. Later languages
        // leave the selection alone.
        if (getCurrentLanguage() == null) {
            setCurrentLanguage(language);
        }
    }


    /**
     * Reads the whole asset into memory and parses it as one JSON object. A missing file or
     * malformed JSON is logged and yields null, which mergeLanguage treats as an empty table.
     * Requires init to have stored a Context.
     */
    private JSONObject loadLanguageFile(String language) {
        String filename = "core/langs/lang_" + language + ".json";
        Log.d(tag, "loading localization core language at " + "path " + filename);
        JSONObject json = null;
        try {
            InputStream is = this.getContext().getAssets()
                    .open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new JSONObject(new String(buffer));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static LocalizationManager getInstance() {
        return instance;
    }

    public void addLanguage(String language, String string_file) {
        try {
            // A null or empty string is parsed as an empty object. Invalid JSON aborts the whole
            // call with only a stack trace, so the language is not registered.
            if (string_file == null || TextUtils.isEmpty(string_file)) {
                string_file = "{}"; // to merge default strings
            }
            JSONObject json = new JSONObject(string_file);
            this.mergeLanguage(language, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every table and language. setCurrentLanguage(null) then falls back to the default
     * language, so the current language is null afterwards only if no default was set.
     */
    public void clear() {
        this.translations.clear();
        this.languages.clear();
        setCurrentLanguage(null);
    }

    /**
     * Writes only the keys of the language's table, not their values, to <external files
     * dir>/tmp/<language>.txt, creating the directory if needed. An unknown language writes
     * nothing.
     */
    public void exportLanguage(Context app_context, String language) {
        if (this.translations.get(language) != null) {
            String outfile = app_context.getExternalFilesDir(null).getAbsolutePath() + "/tmp";
            File filedir = new File(outfile);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            ArrayList<String> keys = new ArrayList<String>(this.translations.get(language).keySet());
            FileUtils.writeFile(outfile + "/" + language + ".txt", keys);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentLanguage() {
        return this.currentLanguage;
    }

    /**
     * Maps the five listed codes to fixed locales. Any other code becomes language plus
     * upper-cased country, so "pt" gives pt_PT. Expects a current language to be set.
     */
    public Locale getCurrentLocale() {
        switch (getCurrentLanguage()) {
            case "en":
                return Locale.US;
            case "es":
                return new Locale("es", "ES");
            case "fr":
                return Locale.FRANCE;
            case "de":
                return Locale.GERMAN;
            case "it":
                return Locale.ITALIAN;
        }
        return new Locale(getCurrentLanguage(), getCurrentLanguage().toUpperCase());
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public String getString(String key) {
        if (key == null) {
            return "";
        }
        String value = key;
        if (ConfigManager.getInstance().getConfigApp().features.enableTranslation.getValue()) {
            boolean found = false;
            HashMap<String, String> strings = this.translations.get(currentLanguage);
            if (strings != null) {
                String line_key = key;
                // only keys prefixed with LOCAL_CHAR are looked up
                if (line_key.startsWith(LOCAL_CHAR)) {
                    value = strings.get(line_key.substring(1));
                } else {
                    value = key;
                }
                if (value != null) {
                    found = true;
                } else {
                    value = key;
                }
            }
            if (!found) {
                Log.w(tag, "String '" + (key.startsWith(LOCAL_CHAR) ? key.substring(1) : key) + "' not found !");
            }
        }
        Log.v(tag, key + " => " + value);
        return value;
    }

    public void init(Context application) {
        this.context = application;
    }

    /**
     * True only once at least two languages are registered, regardless of the enableTranslation
     * config flag.
     */
    public boolean isTranslationEnabled() {
        return languages.size() > 1;
    }

    public void localizeView(View view) {
        if (!ConfigManager.getInstance().getConfigApp().features.enableTranslation.getValue()) {
            return;
        }
        localizeViewTree(view, null, null);
    }

    /**
     * An unknown language, null included, selects the default language instead, and that may
     * itself lack a table. The change event carries the argument as given, not the stored result.
     */
    public void setCurrentLanguage(String language) {
        this.currentLanguage = this.translations.get(language) == null ? getDefaultLanguage() : language;
        EventsManager
                .getInstance()
                .publishLanguageChangeEvent(language);
    }

    public void setDefaultLanguage(String language) {
        this.defaultLanguage = language;
    }

    /**
     * Unlike getString, the key is used verbatim, with no LOCAL_CHAR stripping.
     */
    public String translateString(String line_key) {
        return this.translateString(getCurrentLanguage(), line_key);
    }

    /**
     * Returns the key itself when translation is disabled or when the table or entry is missing. A
     * warning is logged only when the table is missing.
     */
    public String translateString(String language, String key) {
        String value = key;
        if (ConfigManager.getInstance().getConfigApp().features.enableTranslation.getValue()) {
            HashMap<String, String> strings = this.translations.get(language);
            if (strings != null) {
                value = strings.get(key);
            } else {
                Log.w(tag, "String '" + key + "' not found !");
            }
        }
        Log.v(tag, key + " => " + value);
        if (value != null) {
            return value;
        }
        return key;
    }

    /**
     * The listener is used only when both it and a non-empty id list are supplied. Otherwise the
     * tree is localized as by the one-argument form.
     */
    public void localizeView(View view, ILocalizeListener listener, List<Integer> ids) {
        if (!ConfigManager.getInstance().getConfigApp().features.enableTranslation.getValue()) {
            return;
        }
        if (listener != null && ids != null && ids.size() > 0) {
            localizeViewTree(view, listener, ids);
        } else {
            localizeViewTree(view, null, null);
        }
    }

    /**
     * Reflectively reads the view's current value; if it starts with LOCAL_CHAR, it is resolved
     * through getString and replaces origin. A non-null result is written back through the
     * CharSequence setter. If a view lacks either public method, or the call throws, it is left
     * untouched and nothing is logged.
     */
    private void applyLocalizedProperty(View view, String getter_method_name, String setter_method_name, String origin) {
        try {
            Method getter_method;
            getter_method = view.getClass().getMethod(getter_method_name);
            if (getter_method.invoke(view) != null) {
                String key = getter_method.invoke(view).toString();
                if (key.startsWith(LOCAL_CHAR)) {
                    origin = getString(key);
                }
            }
            if (origin != null) {
                view.getClass().getMethod(setter_method_name, CharSequence.class).invoke(view, origin);
                Log.d("Access", view.getClass() + "." + setter_method_name + "(" + origin + ")");
            }

        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
    }

    /**
     * Handles this view, then recurses into every child of a ViewGroup, whether or not the parent
     * carried a tag.
     */
    private void localizeViewTree(View view, ILocalizeListener listener, List<Integer> ids) {
        // All fields start null. Views without a LOCAL_CHAR String tag never reach the property
        // writes below.
        LocalizationParams localization_params = new LocalizationParams();

        if (view.getTag() != null && view.getTag() instanceof String) {
            String tag = (String) view.getTag();

            if (tag.startsWith(LOCAL_CHAR)) {
                // A tag of the form @{...} is JSON naming per-property keys, e.g.
                // @{"text":"save","hint":"enter_name"}. After the @ is dropped, Gson fills the
                // params and each present key is translated with translateString, so these keys
                // carry no @ prefix. Any other @ tag is a single key for the text.
                if (tag.startsWith("@{") && tag.endsWith("}")) {

                    localization_params = new Gson().fromJson(tag.substring(1), LocalizationParams.class);

                    if (localization_params.text != null) {
                        localization_params.text = translateString(localization_params.text);
                    }
                    if (localization_params.hint != null) {
                        localization_params.hint = translateString(localization_params.hint);
                    }
                    if (localization_params.contentDesc != null) {
                        localization_params.contentDesc = translateString(localization_params.contentDesc);
                    }
                    if (localization_params.actionLabel != null) {
                        localization_params.actionLabel = translateString(localization_params.actionLabel);
                    }
                    if (localization_params.tooltip != null) {
                        localization_params.tooltip = translateString(localization_params.tooltip);
                    }
                } else {
                    localization_params.text = getString(tag);
                }

                // The listener sees the translated params before they are applied and can change
                // their fields, because the writes below read them afterwards. ids must be
                // non-null whenever listener is.
                if (listener != null && ids.contains(view.getId())) {
                    listener.onLocalizeView(view, localization_params);
                }

                applyLocalizedProperty(view, "getContentDescription", "setContentDescription", localization_params.contentDesc);
                applyLocalizedProperty(view, "getHint", "setHint", localization_params.hint);
                applyLocalizedProperty(view, "getText", "setText", localization_params.text);
                applyLocalizedProperty(view, "getImeActionLabel", "setImeActionLabel", localization_params.actionLabel);
                // View.setTooltipText exists only from API 26, so older devices go through
                // TooltipCompat.
                if (localization_params.tooltip != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        view.setTooltipText(localization_params.tooltip);
                    } else {
                        TooltipCompat.setTooltipText(view, localization_params.tooltip);
                    }
                }
            }

        }
        if (view instanceof ViewGroup) {
            ViewGroup view_group = ((ViewGroup) view);
            for (int i = 0; i < view_group.getChildCount(); i++) {
                localizeViewTree(view_group.getChildAt(i), listener, ids);
            }
        }
    }

    public interface ILocalizeListener {
        void onLocalizeView(View v, LocalizationParams params);
    }

    /**
     * Per-property values parsed from an @{...} tag: untranslated keys at first, translated text
     * once resolved.
     */
    public static class LocalizationParams {

        public String contentDesc;
        public String hint;
        public String text;
        public String actionLabel;
        public String tooltip;
    }
}
