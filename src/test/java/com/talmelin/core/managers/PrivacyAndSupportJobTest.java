/*
 * Launches the app and follows the config's contact and privacy links. On the login screen, the
 * "contact" view must send one ACTION_SEND mail intent to the configured support address. After
 * login, the desk's support menu item adds a second outgoing intent, and the privacy item opens
 * WebViewActivity on the configured page. h.external() keeps every intent sent outside the app for
 * the whole test, so the counts grow.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy and contact links of config.json, from the login footer and the desk menu. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndSupportJobTest {

    @Test
    public void menuItemsOpenThePrivacyPageAndASupportMail() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            LoginActivityGeneric login = h.waitFor(LoginActivityGeneric.class);
            AppHarness.view(login, "contact").performClick();
            h.drive(() -> h.external().size() == 1);
            Intent mail = h.external().get(0);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"support@reader.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            h.pressMenu(desk, "action_support");
            // The list still holds the login screen's mail intent, so the desk's support item
            // brings the count to 2.
            h.drive(() -> h.external().size() == 2);
            h.pressMenu(desk, "action_privacy_policy");
            WebViewActivity page = h.waitFor(WebViewActivity.class);
            // The web view is found by its resource name "webview", and the last URL it loaded is
            // compared.
            assertEquals("https://reader.example/privacy", shadowOf((WebView) AppHarness.view(page, "webview")).getLastLoadedUrl());
        }
    }
}
