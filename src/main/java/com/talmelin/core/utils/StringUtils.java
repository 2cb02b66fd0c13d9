/*
 * Static string helpers: conversion from snake case, a case-insensitive suffix test, blank and
 * empty checks, an MD5 hex digest, file extension splitting, search snippets and a lookup through
 * LocalizationManager. The camel and Pascal case methods share one private converter that differs
 * only in how the first character is treated.
 */
package com.talmelin.core.utils;

import com.talmelin.core.managers.LocalizationManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class StringUtils {
    /**
     * Lowercases every character except those following an underscore, which are uppercased;
     * underscores are dropped. The flag starts the state as if a character was already written, so
     * with true "FOO_BAR" gives "fooBar" and with false it gives "FooBar".
     */
    private static String snakeToCase(String text, boolean lowercaseFirstChar) {
        StringBuilder builder = new StringBuilder();
        boolean upper = lowercaseFirstChar;

        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);

            if (character == '_') {
                upper = false;
            } else {
                if (upper) {
                    builder.append(Character.toLowerCase(character));
                } else {
                    upper = true;
                    builder.append(Character.toUpperCase(character));
                }
            }
        }

        return builder.toString();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {
        // An empty or null suffix always matches; otherwise a null or shorter str fails, and only
        // the tail of str with the suffix's length is compared in lowercase.
        return isEmpty(suffix) || !isEmpty(str) && suffix.length() <= str.length() && str.substring(str.length() - suffix.length()).toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static String getString(String text) {
        // Uses the shared LocalizationManager instance, so the text acts as the key to translate.
        return LocalizationManager.getInstance().translateString(text);
    }

    public static boolean isBlank(String text) {
        // Only whitespace removed by String.trim counts as blank.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String md5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // The bytes use the platform default charset, so the hash of non-ASCII input depends
            // on it.
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                // Two hex digits per byte, so the result is always 32 characters.
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string if the runtime has no MD5 digest.
            return "";
        }
    }

    public static String pathExtension(String text) {
        // The extension is taken after the last dot and keeps the dot: "a.tar.gz" gives ".gz".
        // With no dot the whole text is returned, not an empty string.
        int index = text.lastIndexOf(".");
        if (-1 == index) {
            return text;
        }
        return text.substring(index);
    }

    public static String removePathExtension(String text) {
        int index = text.lastIndexOf(".");
        if (-1 == index) {
            return text;
        }
        // Cuts at the last dot, so "a.tar.gz" becomes "a.tar"; text without a dot comes back
        // unchanged.
        return text.substring(0, index);
    }

    /*
     * Returns a list of strings matching searchesText
     * The returned strings are substrings of [text] with the length of 2 * [length] and centered around the found [searchText]
     */
    public static ArrayList<String> substringsArround(String text, String searchText, int halfLength) {
        ArrayList<String> result = new ArrayList<>();
        // Matching is case-insensitive on lowercased copies, but snippets are cut from the
        // original text.
        String lcText = text.toLowerCase();
        String lcSearchText = searchText.toLowerCase();
        int index = 0;
        int min = 0;
        int max = 0;
        // end of the previous match
        int lastEnd = 0;

        index = lcText.indexOf(lcSearchText);
        while (-1 != index) {
            min = index - halfLength;
            if (min < 0) {
                min = 0;
            }
            // A snippet never starts before the end of the previous match, so consecutive snippets
            // do not repeat that match.
            min = StrictMath.max(lastEnd, min);
            max = index + halfLength;
            if (max >= text.length()) {
                // max is capped at the text length, so the snippet runs to the end of the text
                // and no trailing "..." is added.
                max = text.length();
            }
            // For text "abcdefghij", search "e" and halfLength 2, the match at 4 gives min 2 and
            // max 6, so "cdef", which becomes "...cdef..." since both ends fall inside the text.
            String str = text.substring(min, max);

            if (min > 0) {
                str = "..." + str;
            }
            if (max < text.length()) {
                str = str + "...";
            }

            result.add(str);
            lastEnd = index + searchText.length();

            // Advancing by one rather than by the match length lets overlapping matches each
            // produce a snippet.
            index++;
            index = lcText.indexOf(lcSearchText, index);
        }

        return result;
    }


    @SuppressWarnings({"WeakerAccess", "unused"})
    public static String toCamelCase(String text) {
        // True makes the first character lowercase: "user_name" gives "userName".
        return snakeToCase(text, true);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static String toLowerCase(String text) {
        return text.toLowerCase();
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static String toPascalCase(String text) {
        // False uppercases the first character: "user_name" gives "UserName".
        return snakeToCase(text, false);
    }
}
