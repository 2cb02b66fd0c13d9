/*
 * Checks address syntax against Android's email pattern. A null address is never valid.
 */
package com.talmelin.core.utils;

import android.util.Patterns;

public class EmailUtils {
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
