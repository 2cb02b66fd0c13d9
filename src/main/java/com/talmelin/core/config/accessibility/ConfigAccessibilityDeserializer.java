/*
 * Turns accessibility JSON into a ConfigAccessibility through Gson's custom deserializer hook. It
 * collects font names, the font size range and step, and a list of contrast schemes, then sets
 * each on the result in that order. It expects the fonts, font-sizes and contrasts members to be
 * present and shaped as read here. Values of the wrong type make the getAs calls throw, and the
 * exception passes to the caller.
 */
package com.talmelin.core.config.accessibility;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigAccessibilityDeserializer implements JsonDeserializer<ConfigAccessibility> {

    @Override
    public ConfigAccessibility deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();
        ConfigAccessibility mConfig = new ConfigAccessibility();

        // FONT ACCESSIBILITY
        ArrayList<String> mFonts = new ArrayList<>();
        JsonObject jsonFontsObjects = jsonObject.getAsJsonObject("fonts");

        // Accessibility fonts go into the list first, then Android fonts are added after them in
        // the same list. Duplicates are kept.
        JsonArray jsonFontsAccessibilityArray = jsonFontsObjects.getAsJsonArray("accessibility");
        for(int i = 0 ; i < jsonFontsAccessibilityArray.size() ; i++) {
            mFonts.add(jsonFontsAccessibilityArray.get(i).getAsString());
        }

        JsonArray jsonFontsAndroidArray = jsonFontsObjects.getAsJsonArray("android");
        for(int i = 0 ; i < jsonFontsAndroidArray.size() ; i++) {
            mFonts.add(jsonFontsAndroidArray.get(i).getAsString());
        }

        mConfig.setFontNames(mFonts);

        // FONT SIZES
        JsonObject jsonFontSizesObjects = jsonObject.getAsJsonObject("font-sizes");

        // range holds min then max, so [12, 24] gives a minimum of 12 and a maximum of 24. Only
        // the first two elements are read.
        JsonArray jsonRangeArray = jsonFontSizesObjects.getAsJsonArray("range");
        mConfig.setFontSizeMin(jsonRangeArray.get(0).getAsInt());
        mConfig.setFontSizeMax(jsonRangeArray.get(1).getAsInt());

        // step is the size increment and is stored as given, with no check against the range.
        int mStep = jsonFontSizesObjects.get("step").getAsInt();
        mConfig.setFontSizeStep(mStep);

        final JsonArray jsonContrastsArray = jsonObject.getAsJsonArray("contrasts");
        ArrayList<ConfigAccessibilityContrast> mContrastsList = new ArrayList<>();
        // Each contrast needs name, backgroundColor, fontColor and a label object. The order of
        // the array is kept in the list.
        for(int i = 0 ; i < jsonContrastsArray.size(); i++) {
            JsonObject jsonSingleContrast = jsonContrastsArray.get(i).getAsJsonObject();
            ConfigAccessibilityContrast mNewContrast = new ConfigAccessibilityContrast(jsonSingleContrast.get("name").getAsString());
            mNewContrast.setBackgroundColor(jsonSingleContrast.get("backgroundColor").getAsString());
            mNewContrast.setFontColor(jsonSingleContrast.get("fontColor").getAsString());

            JsonObject jsonLabel = jsonSingleContrast.get("label").getAsJsonObject();
            HashMap<String, String> mLabels = new HashMap<>();
            // Copies every label entry, keyed by whatever keys the object holds. Each value must
            // be a string primitive.
            for (Map.Entry<String, JsonElement> label : jsonLabel.entrySet()) {
                mLabels.put(label.getKey(), label.getValue().getAsString());
            }
            mNewContrast.setLabel(mLabels);
            mContrastsList.add(mNewContrast);
        }

        mConfig.setContrasts(mContrastsList);
        return mConfig;
    }
}
