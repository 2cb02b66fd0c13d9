/*
 * Robolectric test of language switching. It picks a language from the desk's languages screen and
 * checks that the shelf's texts follow and that the choice is saved as a server preference. It
 * then restarts the app to see the language taken back from the server. Finally it picks a
 * language in the login screen's spinner and checks that this choice replaces the server's value
 * at the next login.
 */
package com.talmelin.core.ui.languages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.desk.items.shelf.BookDownloadTest;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language chosen in the languages screen or, before login, in the login footer (config.json: en, fr). */
@RunWith(RobolectricTestRunner.class)
public class LanguagesJobTest {

    /**
     * Reads the gtreader language preference stored under key 1001 in the test server's state.
     * Returns null while none has been saved, so callers can poll it with drive.
     */
    private static String serverLanguage(AppHarness h) {
        JsonObject pref = h.server().state().pref("1001", "gtreader", "language");
        return pref == null ? null : pref.get("value").getAsString();
    }

    @Test
    public void chosenLanguageChangesTheTextsAndIsKeptOnTheServer() throws Exception {
        AppHarness first = AppHarness.launch();
        DeskActivityGeneric desk = first.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
        // Waits for the demo book's shelf card, so that the chip checked later belongs to a card
        // shown before the language change.
        first.drive(() -> BookDownloadTest.card((DeskActivityGeneric) first.current(), "Demo book") != null);
        first.pressMenu(desk, "action_language");
        LanguagesActivityGeneric screen = first.waitFor(LanguagesActivityGeneric.class);
        // Position 1 is the second entry of the list; with the en, fr order this is French, as the
        // next assertion confirms.
        shadowOf((ListView) AppHarness.view(screen, "languages_list")).performItemClick(1);
        first.waitFor(DeskActivityGeneric.class);
        assertEquals("fr", LocalizationManager.getInstance().getCurrentLanguage());
        // the shelf's cards, shown before the change, follow it
        first.drive(() -> "Nouveau".contentEquals(((TextView) BookDownloadTest.card((DeskActivityGeneric) first.current(), "Demo book").findViewById(R.id.chipNew)).getText()));
        // The saved preference is polled, since it may reach the server only after the desk is
        // back in front.
        first.drive(() -> "fr".equals(serverLanguage(first)));

        // a new start (the device speaks English) takes the language back from the server
        try (AppHarness h = first.restart()) {
            // After the restart the desk is awaited directly, with no login step, and the language
            // is polled until it turns back to fr.
            desk = h.waitFor(DeskActivityGeneric.class);
            h.drive(() -> "fr".equals(LocalizationManager.getInstance().getCurrentLanguage()));

            // chosen in the login footer before logging in, a language wins over the server's once logged in
            h.pressMenu(desk, "action_logout");
            LoginActivityGeneric login = h.waitFor(LoginActivityGeneric.class);
            TextView signIn = (TextView) AppHarness.view(login, "btSignIn");
            // The French sign-in label is kept, so the wait below can tell when the spinner change
            // has re-rendered the login screen.
            String french = signIn.getText().toString();
            assertEquals("Conditions générales", ((TextView) AppHarness.view(login, "terms_and_conditions")).getText().toString());
            ((Spinner) AppHarness.view(login, "spinner_language")).setSelection(0);
            h.drive(() -> !signIn.getText().toString().equals(french));
            assertEquals("en", LocalizationManager.getInstance().getCurrentLanguage());
            h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            // Logging in after the footer choice writes en to the server, replacing the fr saved
            // earlier.
            h.drive(() -> "en".equals(serverLanguage(h)));
            assertEquals("en", LocalizationManager.getInstance().getCurrentLanguage());
        }
    }
}
