/*
 * Launches the app through the harness with a hook that prints every resumed screen, then waits
 * for the login screen. It checks that the SDK is initialized, that the samples guide, sample and
 * welcome are installed and each has a book, that the shelf holds three books, and that the
 * sign-in button has a label. The finally block resets the hook, so later launches in the same JVM
 * print nothing.
 */
package com.talmelin.gtreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.SDKManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.core.ui.splashscreen.SplashscreenActivityGeneric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The README's start command (mvn test -Dtest=AppStartTest): the app launched as Android launches
 * it, against the backend stand-in; prints each screen it reaches up to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsUpToTheLoginScreen() throws Exception {
        AppHarness.onScreen = AppStartTest::print;
        try (AppHarness app = AppHarness.launch()) {
            LoginActivityGeneric login = app.waitFor(LoginActivityGeneric.class);
            assertTrue(SDKManager.getInstance().isInitialized());
            ContentManager content = ContentManager.getInstance();
            // Sorted before comparing, so the order getSamples returns doesn't matter.
            assertEquals(Arrays.asList("guide", "sample", "welcome"), content.getSamples().stream().sorted().toList());
            for (String id : content.getSamples()) {
                assertTrue(content.isInstalledBookOnDevice(id));
                assertNotNull(content.getBook(id));
            }
            assertEquals(3, content.getShelfBooks().size());
            assertTrue(((Button) AppHarness.view(login, "btSignIn")).getText().length() > 0);
        } finally {
            AppHarness.onScreen = a -> {};
        }
    }

    static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getName());
        print(a.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText and CompoundButton are tested before Button and TextView because they extend
        // them. Any other view gets no kind and is only walked into.
        String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? "check"
                : v instanceof Button ? "button" : v instanceof TextView ? "text" : null;
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null)
            System.out.println(indent + "field hint: " + ((TextInputLayout) v).getHint());
        // Text views print only when they have text, but fields always print, so an empty form
        // field still shows with its hint.
        if (kind != null && (((TextView) v).getText().length() > 0 || kind.equals("field")))
            System.out.println(indent + kind + ": " + ((TextView) v).getText()
                    + (v instanceof EditText && ((EditText) v).getHint() != null ? " (hint: " + ((EditText) v).getHint() + ")" : ""));
        // The same indent is passed down, so the output lists views flat rather than nested.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
