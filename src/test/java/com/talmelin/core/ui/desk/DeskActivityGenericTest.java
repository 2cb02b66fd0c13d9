/*
 * Checks the desk after login on a large screen. The bottom navigation must list the enabled desk
 * items in order. The shelf must show the server's books beside those installed from assets, and a
 * refresh must drop a book the server takes away. After a restart with the server closed, the same
 * cards must come back. Card states are read straight from the view tree through cards, which
 * other tests reuse.
 */
package com.talmelin.core.ui.desk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmelin.core.ui.book.BookItemView;
import com.talmelin.core.ui.desk.items.DeskItemsManager;
import com.talmelin.core.ui.desk.items.IDeskItem;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1400dp")
public class DeskActivityGenericTest {
    /** Title -> state shown on each visible book card: Open (installed), Download, or the price (locked). */
    public static List<String> cards(Activity a) {
        List<String> out = new ArrayList<>();
        List<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        for (View v : all) {
            // Views that are not shown are skipped, so only the cards on screen count.
            if (!(v instanceof BookItemView) || !v.isShown()) continue;
            String title = ((TextView) in(v, "title")).getText().toString();
            TextView open = (TextView) in(v, "open");
            out.add(title + "=" + (open.getVisibility() == View.VISIBLE ? open.getText().toString()
                    : in(v, "download").getVisibility() == View.VISIBLE ? "Download" : "?"));
        }
        // Sorting makes the result comparable with equals whatever order the layout holds the
        // cards in.
        java.util.Collections.sort(out);
        return out;
    }

    /**
     * Resolves the id by name at runtime, so a test needs no compile-time reference to the app's R
     * ids.
     */
    public static View in(View v, String idName) {
        return v.findViewById(v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName()));
    }

    /**
     * Adds v and then all its descendants, depth first.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void shelfListsServerBooksRefreshesAndKeepsThemOffline() throws Exception {
        AppHarness h = AppHarness.launch();
        try {
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            Menu nav = ((BottomNavigationView) AppHarness.view(desk, "bottom_navigation")).getMenu();
            List<String> titles = new ArrayList<>(), enabled = new ArrayList<>();
            for (int i = 0; i < nav.size(); i++) titles.add(nav.getItem(i).getTitle().toString());
            for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) enabled.add(item.getTitle());
            // The menu must match the enabled items title for title and in the same order.
            assertEquals(enabled, titles);
            assertTrue(titles.containsAll(List.of("Library", "Store")));
            List<String> server = List.of("Demo book=Download", "Free sampler=Download", "Sample EPUB=Download");
            // Server books load asynchronously, so the app is driven until all three server cards
            // are shown.
            h.drive(() -> cards(desk).containsAll(server));
            List<String> shown = cards(desk);
            shown.removeAll(server);
            // the rest are the books installed from the assets
            assertFalse(shown.isEmpty());
            for (String c : shown) assertTrue(c, c.endsWith("=Open"));

            // After the server takes bk-epub from user 1001, the refresh must leave only the other
            // two server books beside the installed ones.
            h.server().state().takeBook("1001", "bk-epub");
            // refreshIcon is private, so it is reached by reflection and clicked as the user
            // would.
            java.lang.reflect.Field f = DeskActivityGeneric.class.getDeclaredField("refreshIcon");
            f.setAccessible(true);
            ((View) f.get(desk)).performClick();
            List<String> left = new ArrayList<>(shown);
            left.addAll(List.of("Demo book=Download", "Free sampler=Download"));
            java.util.Collections.sort(left);
            h.drive(() -> cards(desk).equals(left));

            // With the server closed, the restarted app can show only what it saved, so matching
            // cards prove that the shelf is kept offline.
            h.server().close();
            h = h.restart();
            DeskActivityGeneric again = h.waitFor(DeskActivityGeneric.class);
            h.drive(() -> cards(again).equals(left));
        } finally {
            h.close();
        }
    }
}
