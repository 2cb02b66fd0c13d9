/*
 * Runs the app as a Specific build with the workspace screen on and a shelf top bar holding
 * change-workspace and logout entries, then checks what login leads to for each user. wes has two
 * workspaces: picking the second puts ws-south on the desk, the change entry reopens the list with
 * that row checked, picking the first switches to ws-north, and logout then clears the user. una,
 * with one workspace, lands straight on the desk on ws-north with the change entry hidden, and her
 * shelf fills with books. ann, with none, still reaches the desk.
 */
package com.talmelin.core.ui.workspace;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the Specific app type's login (the editor's users) answers with the user's workspaces, so
 * the job runs the app as a Specific build with the workspace screen on, pushed through the app's
 * own NewConfigEvent; the library's top bar gets the "change workspace" entry.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceJobTest {

    @Test
    public void userPicksOneOfTheirWorkspacesAndChangesItFromTheDesk() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            // Published before logIn, so the login that follows already runs under the Specific
            // config.
            asSpecificAppWithWorkspaces();
            WorkspaceActivityGeneric screen = h.logIn("wes@reader.example", "editor-pass", WorkspaceActivityGeneric.class);
            assertEquals("Workspaces", screen.getSupportActionBar().getTitle().toString());
            ListView list = find(screen);
            assertEquals(List.of("North campus", "South campus"), names(list));
            // Position 1 is South campus in the list just checked, so the desk must end on
            // ws-south.
            list.performItemClick(null, 1, 1);
            DeskActivityGeneric desk = h.waitFor(DeskActivityGeneric.class);
            assertCurrent(desk, "ws-south");
            assertTrue(changeEntry(desk).isVisible());

            h.pressMenu(desk, "action_change_workspace");
            screen = h.waitFor(WorkspaceActivityGeneric.class);
            // The reopened list must mark the workspace picked before, position 1, as checked.
            assertEquals(1, find(screen).getCheckedItemPosition());

            // Picking position 0, North campus, switches back, and the switch must show in both
            // places assertCurrent checks.
            find(screen).performItemClick(null, 0, 0);
            desk = h.waitFor(DeskActivityGeneric.class);
            assertCurrent(desk, "ws-north");

            h.pressMenu(desk, "action_logout");
            h.waitFor(com.talmelin.core.ui.login.LoginActivityGeneric.class);
            assertFalse(UsersManager.getInstance().hasLoggedUser());
        }
    }

    @Test
    public void aSingleWorkspaceIsTakenWithoutAsking() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            asSpecificAppWithWorkspaces();
            DeskActivityGeneric desk = h.logIn("una@reader.example", "editor-pass", DeskActivityGeneric.class);
            assertCurrent(desk, "ws-north");
            assertFalse(changeEntry(desk).isVisible());
        }
    }

    @Test
    public void aUserWithoutWorkspacesReachesTheDesk() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            asSpecificAppWithWorkspaces();
            assertNotNull(h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class));
        }
    }

    @Test
    public void theEditorsUserSeesTheirShelf() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            asSpecificAppWithWorkspaces();
            h.logIn("una@reader.example", "editor-pass", DeskActivityGeneric.class);
            h.drive(() -> !ContentManager.getInstance().getBooksByDistribution("shelf").isEmpty());
        }
    }

    private static void asSpecificAppWithWorkspaces() throws java.io.IOException {
        AppHarness.publishConfig(config -> {
            config.addProperty("type", "specific");
            config.addProperty("editor", 7);
            JsonObject screens = config.getAsJsonObject("screens");
            screens.getAsJsonObject("workspace").addProperty("enabled", true);
            screens.getAsJsonObject("shelf").add("topbar", JsonParser.parseString(
                    "{\"menu\": [{\"id\": \"action_change_workspace\", \"title\": \"@GT_WORKSPACE_TITLE\", \"showAsAction\": \"never\"},"
                            + " {\"id\": \"action_logout\", \"title\": \"@GT_MENU_ITEM_LOGOUT\", \"showAsAction\": \"never\"}]}"));
        });
    }

    /**
     * Checks the workspace twice, as UsersManager reports it for the activity and as
     * UserPreferences has stored it under the logged user's id, so a switch that reached only one
     * of them fails.
     */
    private static void assertCurrent(Activity desk, String workspaceId) {
        String userId = UsersManager.getInstance().getUserId();
        assertEquals(workspaceId, UsersManager.getInstance().getCurrentWorkspace(desk).id);
        assertEquals(workspaceId, ((UserPreferences) DatabaseManager.getManager("UserPreferences")).getCurrentWorkspace(userId).id);
    }

    private static MenuItem changeEntry(DeskActivityGeneric desk) {
        // Rebuilding the menu and idling the main looper lets the desk recompute the entry's
        // visibility before it is read.
        desk.invalidateOptionsMenu();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return AppHarness.menuItem(desk, "action_change_workspace");
    }

    private static ListView find(Activity a) {
        // The workspace list is taken as the first child of the activity's content view, not
        // looked up by id.
        return (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row's text is its item's toString(), collected in list order so it can be compared
        // with an ordered list.
        for (int i = 0; i < list.getCount(); i++) out.add(list.getItemAtPosition(i).toString());
        return out;
    }
}
