/*
 * Declares per-user accessibility settings as getter and setter pairs, each keyed by a pref
 * string: page mode, font size, font name, font path and background color.
 */
package com.talmelin.core.database.core;

@DBInterface(category = "Accessibility")
public interface IDatabaseAccessibility {
    public int getCurrentPageMode(String pref);
    public void setCurrentPageMode(String pref, int mode);

    int getAccessibilityFontSize(String pref);
    void setAccessibilityFontSize(String pref, int size);

    String getAccessibilityFontName(String pref);
    void setAccessibilityFontName(String pref, String name);

    String getAccessibilityFontPath(String pref);
    void setAccessibilityFontPath(String pref, String path);

    /**
     * The background color has two pairs, one storing a string and one storing an int; nothing in
     * this interface links the two.
     */
    String getAccessibilityBackgroundColorString(String pref);
    void setAccessibilityBackgroundColorString(String pref, String color);

    int getAccessibilityBackgroundColor(String pref);
    void setAccessibilityBackgroundColor(String pref, int color);
}
