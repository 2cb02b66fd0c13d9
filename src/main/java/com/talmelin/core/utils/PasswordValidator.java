package com.talmelin.core.utils;

/**
 * Password rule set by buildValidator: a length between min and max, and only the allowed
 * character kinds (letters, digits, whitespace; other symbols are always allowed).
 */
public class PasswordValidator {
    /**
     * The rule is static, so one rule holds for the whole app. The defaults allow letters and
     * digits, forbid whitespace and accept any length.
     */
    private static boolean allowLetters = true, allowDigits = true, allowWhitespace;
    private static int minLength = 0, maxLength = Integer.MAX_VALUE;

    public static void buildValidator(boolean letters, boolean digits, boolean whitespace, int min, int max) {
        allowLetters = letters;
        allowDigits = digits;
        allowWhitespace = whitespace;
        minLength = min;
        maxLength = max;
    }

    public static boolean validatePassword(String password) {
        // Length counts UTF-16 chars, so a surrogate pair counts as 2. A null password always
        // fails.
        if (password == null || password.length() < minLength || password.length() > maxLength) return false;
        for (char c : password.toCharArray()) {
            // Characters that are none of the three kinds are never refused.
            if ((!allowLetters && Character.isLetter(c)) || (!allowDigits && Character.isDigit(c))
                    || (!allowWhitespace && Character.isWhitespace(c))) return false;
        }
        return true;
    }
}
