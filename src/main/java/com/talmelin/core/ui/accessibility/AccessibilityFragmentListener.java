package com.talmelin.core.ui.accessibility;

/**
 * Implemented by the screen that hosts AccessibilityDialogFragment: it gives the dialog its colours
 * and applies each setting the user changes.
 */
public interface AccessibilityFragmentListener {
    int getAccessibilityBackgroundColor();

    int getAccessibilityInputsNormalColor();

    int getAccessibilityInputsSelectedlColor();

    /**
     * mode is one of the AccessibilityManager CONTRAST_ constants.
     */
    void onAccessibilityContrastChanged(String mode);

    /**
     * name is the stored font name, empty for the default; value is the font's entry in the list.
     */
    void onAccessibilityFontChanged(String name, String value);

    void onAccessibilityFontSizeChanged(int value);

    /**
     * 1 for one page, 2 for two pages side by side.
     */
    void onAccessibilityPageModeChanged(int value);
}
