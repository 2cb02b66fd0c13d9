/*
 * Describes one named contrast scheme: a background color, a font color and a map of labels, each
 * with a getter and setter. Only the name is set at construction. The other fields stay null until
 * their setters run.
 */
package com.talmelin.core.config.accessibility;

import java.util.HashMap;

public class ConfigAccessibilityContrast {

    public ConfigAccessibilityContrast(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public String getFontColor() {
        return mFontColor;
    }

    public void setFontColor(String mFontColor) {
        this.mFontColor = mFontColor;
    }

    public HashMap<String,String> getLabel() {
        return mLabel;
    }

    /**
     * Keeps the given map itself, so later changes to it show through getLabel.
     */
    public void setLabel( HashMap<String,String> mLabel) {
        this.mLabel = mLabel;
    }

    private String mName;
    private String mBackgroundColor;
    private String mFontColor;
    private HashMap<String,String> mLabel;
}
