/*
 * Reports touch exploration as on only when accessibility is also enabled. A missing
 * AccessibilityManager counts as off.
 */
package com.talmelin.core.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {
    /**
     * True when a screen reader (touch exploration) is on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
