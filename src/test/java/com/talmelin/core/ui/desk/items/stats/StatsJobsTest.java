/*
 * Checks the desk's statistics item from start to finish. Activity is first seeded on the backend
 * by direct JSON calls. After login it must reach StatsManager, then appear in the list in French
 * with the configured tint, and still appear after a restart with the server closed. call sends
 * JSON over HttpURLConnection the way a second install would, and showStats switches the bottom
 * navigation to the stats item and returns its list once the list holds the book and the
 * assignment. The order matters: the server data is written before logIn, and the in-memory stats
 * are cleared before the restart so the second check can only pass from what the app kept.
 */
package com.talmelin.core.ui.desk.items.stats;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.assignment.AssignmentJobsTest;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StatsJobsTest {

    /** A JSON call to the backend as another install of the user makes it. */
    static JsonObject call(AppHarness h, String method, String path, String body) throws Exception {
        // The path, query string included, is appended as is to the harness server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(h.server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Every call here writes a body, PUT included, so output is turned on for each connection.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException when the status is an error, so a refused call
        // fails the test instead of returning a body; the answer must also be a JSON object, or
        // getAsJsonObject throws.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Opens the desk's statistics item and waits until its list shows the book and the assignment. */
    static View showStats(AppHarness h, DeskActivityGeneric desk) {
        // The demo project and the assignment must be loaded before the stats item is selected;
        // bottom navigation items use the hashCode of the item's string ID as their menu id.
        h.drive(() -> ContentManager.getInstance().getProject("p-demo") != null && ContentManager.getInstance().getAssignment("as-1") != null);
        ((BottomNavigationView) AppHarness.view(desk, "bottom_navigation")).setSelectedItemId(DeskItemStats.ID.hashCode());
        // The list's id is resolved from its resource name, and findViewById stays null until the
        // stats item's view is in place, hence the wait on the next line.
        int id = desk.getResources().getIdentifier("recycler_stats", "id", desk.getPackageName());
        h.drive(() -> desk.findViewById(id) != null);
        View list = desk.findViewById(id);
        // Three rows are expected for the seeded data, and the assignment title must show in the
        // rendered text before the list is returned.
        h.drive(() -> ((RecyclerView) list).getAdapter().getItemCount() == 3 && AssignmentJobsTest.texts(list).contains("Unit 1 test"));
        return list;
    }

    @Test
    public void statisticsFromTheServerThenFromTheCache() throws Exception {
        // h is declared outside the try because restart replaces it later; the finally closes
        // whichever harness h holds at the end.
        AppHarness h = AppHarness.launch();
        try {
            // Ann read a page of the demo book and spent 2 minutes on her assignment on another install.
            JsonObject login = call(h, "POST", "/v1/reader/users/login", "{\"app\":\"gtreader\",\"workspace\":\"default\",\"email\":\"ann@reader.example\",\"password\":\"reader-pass\"}");
            // The session token is taken from the first entry of the login answer's apps array and
            // passed as aptoken on the next two calls.
            String token = login.getAsJsonArray("apps").get(0).getAsJsonObject().get("session").getAsString();
            // A single bookmark on page1 of p-demo, sent with syncTimestamp 0, is what the later
            // assertion counts as one page read.
            call(h, "POST", "/v2/reader/sync?aptoken=" + token, "{\"appId\":\"gtreader\",\"syncTimestamp\":0,\"version\":3,\"userInputs\":[{\"id\":\"bm-1\","
                    + "\"type\":\"bookmark\",\"sharingId\":\"p-demo\",\"pageId\":\"page1\",\"userDate\":1767225600000,\"options\":{\"enabled\":true}}]}");
            // 120000 ms is the two minutes checked as time_spent after login.
            call(h, "PUT", "/ap/assignments/advancement/as-1?aptoken=" + token, "{\"status\":\"started\",\"time_spent\":120000}");

            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            // Stats load after login; the wait ends once the book stats for p-demo are present.
            h.drive(() -> StatsManager.getInstance().getBookStats("p-demo") != null);
            assertEquals(1, (int) StatsManager.getInstance().getBookStats("p-demo").statistics.pages_read);
            assertEquals(120000, (int) StatsManager.getInstance().getAssignmentStats("as-1").statistics.time_spent);
            // Switching to French before the list is built is what makes the profile shortcut text
            // come out translated, as asserted next.
            com.talmelin.core.managers.LocalizationManager.getInstance().setCurrentLanguage("fr");
            String shown = AssignmentJobsTest.texts(showStats(h, desk));
            assertTrue(shown, shown.contains("Demo book") && shown.contains("Paramètres du profil"));
            // the white behind each user-input icon is tinted to the configured colour (primary #1E6BB8)
            android.graphics.ColorMatrix tint = new android.graphics.ColorMatrix();
            ((android.graphics.ColorMatrixColorFilter) AppHarness.view(desk, "stats_note_image_view").getBackground().getColorFilter()).getColorMatrix(tint);
            // An Android ColorMatrix is a 4x5 row-major array: for output channel c, entries c*5
            // to c*5+2 multiply red, green and blue, and c*5+4 is the added offset.
            float[] m = tint.getArray();
            int[] white = {255, 255, 255};
            // Each row is applied to white, leaving alpha out, then rounded and capped at 255; for
            // example, a red row with zero factors and an offset of 30 gives 30, which is 0x1E.
            for (int c = 0; c < 3; c++) white[c] = Math.min(255, Math.round(m[c * 5] * 255 + m[c * 5 + 1] * 255 + m[c * 5 + 2] * 255 + m[c * 5 + 4]));
            // The three channels are packed as 0xRRGGBB to compare with the configured primary
            // colour.
            assertEquals(0x1E6BB8, white[0] << 16 | white[1] << 8 | white[2]);
            AppHarness.view(desk, "stats_user_profile_shortcut").performClick();
            h.waitFor(com.talmelin.core.ui.userprofile.UserProfileActivityGeneric.class);

            // started again with no server: the stats kept from the last load show
            h.server().close();
            // Emptying the singleton's in-memory maps keeps the restarted app from showing stats
            // left over in memory from the first run.
            StatsManager.getInstance().mBooks.clear();
            StatsManager.getInstance().mAssignments.clear();
            // restart returns a new harness, and h is reassigned so the finally closes that one.
            h = h.restart();
            desk = h.waitFor(DeskActivityGeneric.class);
            // With the server closed, the book can only be listed from what the app stored during
            // the first run.
            shown = AssignmentJobsTest.texts(showStats(h, desk));
            assertTrue(shown, shown.contains("Demo book"));
        } finally {
            h.close();
        }
    }
}
