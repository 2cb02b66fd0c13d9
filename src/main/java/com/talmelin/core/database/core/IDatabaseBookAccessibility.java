/*
 * Declares storage for a user's per-book Accessibility settings: save with a toSync flag, fetch by
 * book id, or list the user's entries to sync.
 */
package com.talmelin.core.database.core;

import com.talmelin.core.models.Accessibility;

import java.util.ArrayList;

@DBInterface(category = "BookAccessibility")
public interface IDatabaseBookAccessibility {
    void saveBookAccessibility(String pref, Accessibility accessibility, boolean toSync);
    Accessibility getBookAccessibilityByUser(String pref, String bookId);
    ArrayList<Accessibility> getBookAccessibilityByUserAndToSync(String pref);
}
