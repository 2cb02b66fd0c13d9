/*
 * Holds app-wide feature switches, layout names and shelf and store descriptions, with defaults in
 * the field initializers. loadFromAssets reads the internalConfig.json asset as text, and
 * parseConfig turns it into an instance. Empty text or a parse error gives an instance with all
 * defaults.
 */
package com.talmelin.core.config.internal;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.talmelin.core.utils.FileUtils;

public class InternalConfig {
    private static final String TAG = "InternalConfig";

    public String readerBookContentLayout = "reader_content_layout";
    public String readerAssignmentContentLayout = "reader_content_assignment_layout";
    public boolean localStats = false;
    public boolean inAppTestMode = false;
    public boolean inAppReset = false;
    public boolean readerBackButtonEnabled = false;
    public boolean pdfSelectionImprovement = true;
    public boolean activeTtsHighlighter = true;
    public boolean activeWholePageReading = true;

    /**
     * Gson builds these from their declared type, ShelfStoreDesc. A shelf or store member in the
     * JSON therefore replaces the subclass defaults with a plain description holding only what the
     * JSON gives.
     */
    public ShelfStoreDesc shelf = new ShelfDesc();
    public ShelfStoreDesc store = new StoreDesc();

    public boolean enableAnalytics = true;
    public boolean enableFirebaseAnalytics = true;
    public boolean enableLoginRedirectionIfExpiredToken = true;

    public boolean qaEnableTTS = true;

    public boolean fixNewPageIdEnabled = Boolean.TRUE;
    public boolean enableSearchInContentByWords = false;
    public boolean enablePageBreakPatch = true;
    public static final String CONFIG_PATH = "internalConfig.json";

    /**
     * Gson builds the object through the implicit no-argument constructor, so any field the JSON
     * does not name keeps its default. json must be non-null.
     */
    private static InternalConfig parseConfig(String json) {

        InternalConfig config = new InternalConfig();
        if (json.isEmpty()) {
            return config;
        }

        try {
            return new GsonBuilder().create().fromJson(json, InternalConfig.class);
        } catch (Exception e) {
            // A parse failure is logged and falls through to the default instance instead of being
            // thrown.
            Log.e(TAG, e.getMessage());
        }
        return config;
    }

    public static InternalConfig loadFromAssets(Context context) {
        String json = FileUtils.readFileToStringFromAssets(context, InternalConfig.CONFIG_PATH);
        return parseConfig(json);
    }

}
