/*
 * Robolectric tests of maintenance and communication screens driven by the remote config. publish
 * writes a JSON config to a new temporary file and points the remoteconfig.file property at it,
 * and clear resets the config to an empty object after each test. The maintenance test checks that
 * maintenance appears at launch, on return from the background and on a backend 503, and gives way
 * to login once the config is empty. The communication test checks that a message shows at each
 * start until its don't-show-again box is ticked.
 */
package com.talmelin.core.ui.remoteconfig;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talmelin.core.R;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Maintenance and communication as the remote config (the file named by remoteconfig.file) sets them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobsTest {
    /**
     * Maintenance config with only an English body and refresh label; the label comes back as the
     * refresh button's text.
     */
    static final String MAINTENANCE = "{\"maintenance\": {\"content\": {\"body\": {\"en\": \"<p>Back soon</p>\"}, \"actions\": {\"refresh\": {\"en\": \"Retry\"}}}}}";
    /**
     * Communication config with an id, a title in two languages, an English body and ok and
     * hiddable actions.
     */
    static final String NEWS = "{\"communication\": {\"id\": \"news-1\", \"content\": {\"title\": {\"en\": \"News\", \"fr\": \"Nouvelles\"}, \"body\": {\"en\": \"<p>New books</p>\"},"
            + " \"actions\": {\"ok\": {\"en\": \"OK\"}, \"hiddable\": {\"en\": \"Don't show again\"}}}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Publishes a remote config: a new file each time, as the stand-in fetches a file again only when its name changes. */
    private void publish(String json) throws Exception {
        // Each call takes a new file from the TemporaryFolder, so the path, and with it the
        // property, changes on every publish.
        File f = tmp.newFile();
        Files.writeString(f.toPath(), json);
        System.setProperty("remoteconfig.file", f.getPath());
    }

    @After
    public void clear() throws Exception {
        // Publishing {} and fetching it resets the active config before the property is removed,
        // so the next test does not start under this test's maintenance or message.
        publish("{}");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        System.clearProperty("remoteconfig.file");
    }

    @Test
    public void maintenanceHoldsEveryScreenUntilItClears() throws Exception {
        publish(MAINTENANCE);
        try (AppHarness h = AppHarness.launch()) {
            MaintenanceActivity m = h.waitFor(MaintenanceActivity.class);
            TextView refresh = (TextView) AppHarness.view(m, "refresh");
            assertEquals("Retry", refresh.getText().toString());
            // Refreshing while maintenance is still published keeps the same maintenance screen in
            // front.
            refresh.performClick();
            h.drive(() -> true);
            assertSame(m, h.current());

            // Once an empty config is published, refresh leads to the login screen.
            publish("{}");
            refresh.performClick();
            h.waitFor(LoginActivityGeneric.class);
            h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);

            // back from the background the app fetches the remote config again (ApplicationLifecycleListener) and gives way
            publish(MAINTENANCE);
            // Maintenance is published while the user is logged in, and the trip to the background
            // and back brings it over the desk.
            h.backgroundAndBack();
            m = h.waitFor(MaintenanceActivity.class);
            publish("{}");
            AppHarness.view(m, "refresh").performClick();
            h.waitFor(LoginActivityGeneric.class);
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);

            // the backend goes down: its 503 makes the screen in front fetch the remote config and give way
            publish(MAINTENANCE);
            // Setting maintenance on the server state makes the backend refuse requests, so
            // opening the profile leads to the maintenance screen.
            h.server().state().maintenance = true;
            h.pressMenu(desk, "action_user_profile");
            h.waitFor(MaintenanceActivity.class);
        }
    }

    @Test
    public void communicationShowsOnceUntilHidden() throws Exception {
        publish(NEWS);
        // This harness stays outside try-with-resources because restart continues from it, and
        // only the last restarted harness is closed by the try.
        AppHarness h = AppHarness.launch();
        LoginActivityGeneric login = h.waitFor(LoginActivityGeneric.class);
        Dialog d = h.waitForDialog(login, "CommunicationDialog");
        assertEquals("News", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.ok).performClick();
        DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
        // After OK the message does not come back in the same run, even after login.
        assertNull(desk.getFragmentManager().findFragmentByTag("CommunicationDialog"));

        // On the next start the message shows again, as it was only dismissed, not hidden.
        h = h.restart();
        Activity front = h.waitFor(DeskActivityGeneric.class);
        d = h.waitForDialog(front, "CommunicationDialog");
        ((CheckBox) d.findViewById(R.id.cb_dontshowagain)).setChecked(true);
        // OK with the box ticked hides this message for later starts.
        d.findViewById(R.id.ok).performClick();

        try (AppHarness again = h.restart()) {
            Activity next = again.waitFor(DeskActivityGeneric.class);
            // The final check lets 2500 ms of real time pass, so a late dialog has a chance to
            // appear before its absence is asserted.
            long end = System.currentTimeMillis() + 2500;
            again.drive(() -> System.currentTimeMillis() > end);
            assertNull(next.getFragmentManager().findFragmentByTag("CommunicationDialog"));
        }
    }
}
