/*
 * Plain holder for the reader accessibility options, set field by field through setters with no
 * checks between the values.
 */
package com.talmelin.core.config.accessibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader accessibility choices: font names, font size range and step (percent), contrasts.
 */
public class ConfigAccessibility {
    private ArrayList<String> fontNames;
    /**
     * Zero until set. Nothing here checks that fontSizeMin is not above fontSizeMax, or that the
     * step is positive.
     */
    private int fontSizeMin;
    private int fontSizeMax;
    private int fontSizeStep;
    private ArrayList<ConfigAccessibilityContrast> contrasts;

    public ArrayList<String> getFontNames() {
        return fontNames;
    }

    public void setFontNames(ArrayList<String> fontNames) {
        this.fontNames = fontNames;
    }

    public int getFontSizeMin() {
        return fontSizeMin;
    }

    public void setFontSizeMin(int fontSizeMin) {
        this.fontSizeMin = fontSizeMin;
    }

    public int getFontSizeMax() {
        return fontSizeMax;
    }

    public void setFontSizeMax(int fontSizeMax) {
        this.fontSizeMax = fontSizeMax;
    }

    public int getFontSizeStep() {
        return fontSizeStep;
    }

    public void setFontSizeStep(int fontSizeStep) {
        this.fontSizeStep = fontSizeStep;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show here; null until set.
     */
    public List<ConfigAccessibilityContrast> getContrasts() {
        return contrasts;
    }

    public void setContrasts(ArrayList<ConfigAccessibilityContrast> contrasts) {
        this.contrasts = contrasts;
    }
}
