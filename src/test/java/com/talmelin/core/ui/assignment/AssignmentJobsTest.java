/*
 * Job tests for assignments, run through an AppHarness that launches the app against a local
 * server. asLmsApp republishes the config as an LMS app, assignmentsTab logs in and opens the
 * desk's assignments tab, and start presses a card's action and waits for the reader's page.
 * advancement talks to the server directly, reading as-1 or overwriting its status as another
 * install would, so the tests can check both what the app reports and how it reacts. ScriptsKept
 * records every script given to a WebView, and start clears the list before the page finishes, so
 * assertions see only that page's scripts.
 */
package com.talmelin.core.ui.assignment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmelin.core.R;
import com.talmelin.core.database.core.IDatabaseAssignment;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.store.StoreManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.assignmentdetails.AssignmentDetailActivityGeneric;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.desk.items.DeskItemsManager;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Assignments are an LMS feature in the code (AssignmentEvaluationManager and the report read the
 * LMS session), so these jobs run the app as an LMS build: config.json pushed as the LMS app of the
 * seed through the app's own NewConfigEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssignmentJobsTest.ScriptsKept.class)
public class AssignmentJobsTest {

    /** Keeps every script the pages are given (Robolectric keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptsKept extends ShadowWebView {
        /**
         * Static and shared by every WebView and every test; only start clears it.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded before delegating, so the shadow's own record of the last
            // script still works.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public static void asLmsApp() throws Exception {
        // The edits apply to the published config object, and each property set here replaces the
        // seed's value.
        AppHarness.publishConfig(config -> {
            config.addProperty("type", "lms");
            config.addProperty("appStudio_id", "gtlms");
            config.getAsJsonObject("screens").getAsJsonObject("assignments").addProperty("enabled", true);
            // an LMS app has no store (StoreManager reads the feature at its init)
            config.getAsJsonObject("features").addProperty("store", false);
            config.getAsJsonObject("features").addProperty("termsValidationMandatory", false);
        });
        // The store and the desk items are rebuilt after the push, so both follow the new config
        // and not the one read at startup.
        StoreManager.getInstance().init();
        DeskItemsManager.getInstance().updateEnabledItems();
    }

    /**
     * Depth-first search that returns the first view of the class, the root included, or null when
     * there is none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), c);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Joins the text of every TextView, each followed by a newline, in depth-first order; views
     * that are not TextViews add nothing themselves.
     */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * The id must name a TextView under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The advancement of as-1 on the server; with a status, another install of the user sets it first. */
    static JsonObject advancement(AppHarness h, String status) throws Exception {
        // With no status this GETs the assignment; with one it PUTs to the advancement path. Both
        // carry the current user's token, so a user must already be logged in.
        String q = "/ap/assignments/" + (status == null ? "" : "advancement/") + "as-1?aptoken=" + UsersManager.getInstance().getUserToken();
        HttpURLConnection c = (HttpURLConnection) new URL(h.server().baseUrl() + q).openConnection();
        // The PUT body sets the given status with a time_spent of 0.
        if (status != null) {
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(("{\"status\":\"" + status + "\",\"time_spent\":0}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; any failure here surfaces as an exception, which
        // serverStatus turns into null.
        JsonObject o = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The reply may wrap the advancement under assignment_status; either shape yields the
        // object that holds status.
        return o.has("assignment_status") ? o.getAsJsonObject("assignment_status") : o;
    }

    static String serverStatus(AppHarness h) {
        try {
            // Any failure, network or missing field, gives null, so drive conditions that compare
            // a literal with equals simply stay false.
            return advancement(h, null).get("status").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The assignment's card on the desk (looked up again, as the list rebinds its rows). */
    static AssignmentItemView card(DeskActivityGeneric desk) {
        // Looked up from the decor view on each call, because a kept reference could point at a
        // row that has since been rebound.
        return find(desk.getWindow().getDecorView(), AssignmentItemView.class);
    }

    /** Presses the card's action button and drives until the reader has loaded its page. */
    static ReaderActivity start(AppHarness h, DeskActivityGeneric desk) {
        card(desk).findViewById(R.id.btAction).performClick();
        ReaderActivity reader = h.waitFor(ReaderActivity.class);
        // Waits until the reader's current WebView exists and has been given a page through
        // loadDataWithBaseURL.
        h.drive(() -> reader.getReaderNavigation().getCurrentWebView() != null
                && shadowOf(reader.getReaderNavigation().getCurrentWebView()).getLastLoadDataWithBaseURL() != null);
        WebView page = reader.getReaderNavigation().getCurrentWebView();
        // Scripts from earlier pages are dropped before the finish callback, so later checks see
        // only what this page is given.
        ScriptsKept.scripts.clear();
        // The page's client is told the load finished, with the base URL it was loaded with, so
        // the reader runs its page scripts as it would after a real load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        return reader;
    }

    /** Ann, in the LMS app, on the desk's assignments tab with its first card shown. */
    static DeskActivityGeneric assignmentsTab(AppHarness h) throws Exception {
        // The LMS config is pushed before login, so the desk is built with it.
        asLmsApp();
        DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
        h.drive(() -> ContentManager.getInstance().getAssignments().size() > 0);
        ((BottomNavigationView) AppHarness.view(desk, "bottom_navigation")).setSelectedItemId("GT_DESK_ITEM_ASSIGNMENT".hashCode());
        // Waits for a bound card, meaning one with a non-empty title, not just for the view
        // itself.
        h.drive(() -> card(desk) != null && text(card(desk), R.id.tv_title).length() > 0);
        return desk;
    }

    @Test
    public void evaluationFromTheDeskToItsReport() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = assignmentsTab(h);
            assertEquals("Unit 1 test", text(card(desk), R.id.tv_title));
            assertEquals(StringUtils.getString("GT_CONTENT_TYPE_EVALUATION"), text(card(desk), R.id.textMode));
            assertTrue(text(card(desk), R.id.due_date).contains("2027"));
            // The status must read like " - 12 days left": one or more digits between the fixed
            // words.
            assertTrue(text(card(desk), R.id.action_status).matches(" - \\d+ days left"));

            // its details
            card(desk).findViewById(R.id.dotMenu).performClick();
            // The dot menu opens a PopupMenu, and its listener is then called directly with the
            // infos item, as a tap would.
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.infos));
            AssignmentDetailActivityGeneric details = h.waitFor(AssignmentDetailActivityGeneric.class);
            // The details fill in asynchronously, so their texts are polled until the instructions
            // appear.
            h.drive(() -> texts(details.getWindow().getDecorView()).contains("Answer every question."));
            details.finish();
            h.backTo(DeskActivityGeneric.class);

            // its module downloaded; while another install has it in progress, it does not open
            card(desk).findViewById(R.id.btDownload).performClick();
            // The book must be installed and the action button visible before the button is
            // pressed.
            h.drive(() -> ContentManager.getInstance().getBook("bk-module").isInstalled() && card(desk).findViewById(R.id.btAction).getVisibility() == View.VISIBLE);
            // The server now marks it in progress, as if another install of the user had started
            // it, so opening it here must be refused.
            advancement(h, "in_progress");
            card(desk).findViewById(R.id.btAction).performClick();
            // Polls until the latest alert carries the in-progress message; the desk staying
            // current then shows that no reader opened.
            h.drive(() -> ShadowAlertDialog.getLatestAlertDialog() != null && StringUtils.getString("GT_CONTENT_EVALUATION_IN_PROGRESS_MSG")
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertSame(desk, h.current());
            // offline too, with the in-progress status kept on the device
            ConnectivityManager cm = (ConnectivityManager) desk.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is saved so it can be restored afterwards.
            NetworkInfo online = cm.getActiveNetworkInfo();
            // Clearing the active network and broadcasting the change lets ConnectivityService see
            // the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            desk.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            h.drive(() -> !ConnectivityService.isConnected());
            card(desk).findViewById(R.id.btAction).performClick();
            // The tap gets one drive before the desk is checked again, this time with only the
            // status kept on the device to refuse it.
            h.drive(() -> true);
            assertSame(desk, h.current());
            shadowOf(cm).setActiveNetworkInfo(online);
            desk.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            h.drive(ConnectivityService::isConnected);

            // left there: it starts in evaluation mode, its timer running, the server told
            advancement(h, "started");
            ReaderActivity reader = start(h, desk);
            // Opening the evaluation reports in_progress to the server.
            assertEquals("in_progress", serverStatus(h));
            assertEquals("as-1", ReaderEngine.getInstance().getAssignment().getId());
            assertEquals(View.VISIBLE, AppHarness.view(reader, "evaluationLayout").getVisibility());
            assertEquals("Evaluation", ((TextView) AppHarness.view(reader, "evaluationTitle")).getText().toString());
            // The exact script text is matched, both boolean arguments included.
            assertTrue(ScriptsKept.scripts.contains("exerciseEvaluationMode(true,false)"));

            // left after 2 minutes (the user may leave): started, with its time spent, to continue
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            reader.finish();
            h.backTo(DeskActivityGeneric.class);
            h.drive(() -> "started".equals(serverStatus(h)));
            // time_spent is in milliseconds: two minutes give at least 120000.
            assertTrue(advancement(h, null).get("time_spent").getAsInt() >= 120000);
            h.drive(() -> text(card(desk), R.id.btAction).equals(StringUtils.getString("GT_CONTENT_CONTINUE_BUTTON")));
            // The results button stays hidden until the evaluation is finished.
            assertEquals(View.GONE, card(desk).findViewById(R.id.btResults).getVisibility()); // no report before it is done

            // continued: the 30 minutes run out and the time elapsed dialog leads to the report
            ReaderActivity again = start(h, desk);
            // Starting again from two minutes, 29 more take the total to 31, past the 30-minute
            // limit, so the TimeElapsed dialog is up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            DialogFragment elapsed = (DialogFragment) again.getFragmentManager().findFragmentByTag("TimeElapsed");
            // The dialog's report button leads to the report, which first shows a progress dialog
            // while it fetches the results.
            elapsed.getDialog().findViewById(R.id.report).performClick();
            AssignmentReportActivity report = h.waitFor(AssignmentReportActivity.class);
            assertEquals("Downloading results...", shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
            WebView reportView = (WebView) AppHarness.view(report, "content");
            h.drive(() -> shadowOf(reportView).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(reportView).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<h1>Unit 1 test</h1>"));
            IDatabaseAssignment db = (IDatabaseAssignment) DatabaseManager.getManagerByCategory("Assigment");
            // The report as loaded is also stored in the database under this user and assignment.
            assertEquals(html, db.getAssignmentReport(UsersManager.getInstance().getUserId(), "as-1"));
            // Reaching the report ends the evaluation on the server.
            h.drive(() -> "finished".equals(serverStatus(h)));
            report.finish();
            h.backTo(DeskActivityGeneric.class);

            // finished: read-only, it opens without the timer
            h.drive(() -> text(card(desk), R.id.btAction).equals(StringUtils.getString("GT_CONTENT_OPEN_BUTTON")));
            ReaderActivity readOnly = start(h, desk);
            assertTrue(ReaderEngine.getInstance().getAssignment().isReadOnly());
            assertEquals(View.GONE, AppHarness.view(readOnly, "evaluationLayout").getVisibility());
            // A read-only page gets a script that targets the submit button's selector.
            assertTrue(ScriptsKept.scripts.stream().anyMatch(js -> js.contains("'.button-submit'")));
            readOnly.finish();
            h.backTo(DeskActivityGeneric.class);

            // its report again with no server: the kept copy shows
            h.server().close();
            assertEquals(View.VISIBLE, card(desk).findViewById(R.id.btResults).getVisibility());
            card(desk).findViewById(R.id.btResults).performClick();
            AssignmentReportActivity offline = h.waitFor(AssignmentReportActivity.class);
            // The offline report loads exactly the HTML fetched online.
            assertEquals(html, shadowOf((WebView) AppHarness.view(offline, "content")).getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void reportOfALibraryLoginEndsItsProgress() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            // Only the assignments screen is enabled; the app is not switched to an LMS build.
            AppHarness.publishConfig(config -> config.getAsJsonObject("screens").getAsJsonObject("assignments").addProperty("enabled", true));
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            h.drive(() -> ContentManager.getInstance().getAssignment("as-1") != null);
            // The report is opened directly for as-1, without going through the card.
            AssignmentReportActivity.startActiviy(desk, "as-1");
            h.waitFor(AssignmentReportActivity.class);
            h.drive(() -> true);
            // No results request is made for this login, so the progress dialog must be dismissed
            // rather than left showing.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // no request for this login: no progress left up
        }
    }

    @Test
    public void evaluationTimerKeepsRealTimeAfterANewConfig() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = assignmentsTab(h);
            card(desk).findViewById(R.id.btDownload).performClick();
            h.drive(() -> ContentManager.getInstance().getBook("bk-module").isInstalled() && card(desk).findViewById(R.id.btAction).getVisibility() == View.VISIBLE);
            ReaderActivity reader = start(h, desk);
            // The config is pushed again while the reader's timer runs.
            asLmsApp(); // a config pushed while the evaluation runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            reader.finish();
            h.backTo(DeskActivityGeneric.class);
            h.drive(() -> "started".equals(serverStatus(h)));
            int spent = advancement(h, null).get("time_spent").getAsInt();
            // Two minutes of looper time must give between 120000 and 180000 ms; a doubled count
            // would be about 240000.
            assertTrue(spent + " ms", spent >= 120000 && spent < 180000); // not twice as fast
        }
    }
}
