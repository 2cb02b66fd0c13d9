/*
 * Reads typed values out of a JsonObject without throwing for absent members: opt narrows every
 * lookup to a JSON primitive, and each typed reader either converts that primitive or returns the
 * caller's fallback, so arrays and objects count as missing.
 */
package com.talmelin.core.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Optional reads of a JsonObject's members: a null object, a missing or null member, or a value
 * of another type gives the fallback.
 */
public class GsonUtils {
    /**
     * Shared first step of every reader; JSON null is a JsonNull rather than a primitive, so it
     * also comes back as null here.
     */
    private static JsonElement opt(JsonObject object, String key) {
        if (object == null) return null;
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public static boolean optBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = opt(object, key);
        if (element == null) return fallback;
        if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
        // The number is truncated to int first, so 0.5 reads as false and 2 as true.
        if (element.getAsJsonPrimitive().isNumber()) return element.getAsInt() != 0;
        // Any other string is true only for "true" in any letter case; "yes" or "1" give false.
        return Boolean.parseBoolean(element.getAsString());
    }

    public static double optDouble(JsonObject object, String key, double fallback) {
        JsonElement element = opt(object, key);
        try {
            return element == null ? fallback : element.getAsDouble();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int optInt(JsonObject object, String key, int fallback) {
        JsonElement element = opt(object, key);
        try {
            // Read as double and then cast, so "3.9" gives 3 and values beyond the int range clamp
            // to Integer.MAX_VALUE or MIN_VALUE.
            return element == null ? fallback : (int) element.getAsDouble();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String optString(JsonObject object, String key, String fallback) {
        JsonElement element = opt(object, key);
        return element == null ? fallback : element.getAsString();
    }
}
