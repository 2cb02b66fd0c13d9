package com.talmelin.core.ui.termsandconditions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** config.json names terms version 1 and makes accepting them mandatory; ann has accepted none on the server. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsJobTest {

    @Test
    public void newTermsAreAskedUntilAcceptedAndOpenFromTheMenu() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            Activity desk = h.recreate();
            android.app.Dialog terms = h.waitForDialog(desk, "NewTCsDialog");
            assertEquals("New terms and conditions", ((TextView) terms.findViewById(R.id.title)).getText().toString());
            terms.findViewById(R.id.accept).performClick();
            h.drive(() -> h.server().state().terms("1001", "gtreader").size() == 1);
            assertEquals(1, h.server().state().terms("1001", "gtreader").get(0).getAsJsonObject()
                    .getAsJsonObject("current").get("version").getAsInt());

            Activity again = h.recreate();
            // Nothing signals that the dialog will not come, so the harness runs for a fixed 1500
            // ms of real time before its absence is checked.
            long end = System.currentTimeMillis() + 1500;
            h.drive(() -> System.currentTimeMillis() > end);
            assertNull(again.getFragmentManager().findFragmentByTag("NewTCsDialog"));

            h.pressMenu(again, "action_terms_and_conditions");
            WebViewActivity page = h.waitFor(WebViewActivity.class);
            assertEquals("https://reader.example/terms", shadowOf((WebView) AppHarness.view(page, "webview")).getLastLoadedUrl());
            assertEquals("Terms and conditions", ((TextView) page.getSupportActionBar().getCustomView()).getText().toString());
        }
    }
}
