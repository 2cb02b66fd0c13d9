/*
 * Drives the desk's shelf tab through search, the filters sheet, the sorters sheet and clearing,
 * checking card states, counts, labels and order. It then logs out and in as another account to
 * see that none of it carries over. The helpers walk the whole view tree: all collects it, shown
 * finds a visible view by id name, labelled finds a choice by the start of its text, and sheet
 * drives the app until a tab's bottom sheet has built its view.
 */
package com.talmelin.core.ui.desk.items.shelf;

import static org.junit.Assert.*;
import static com.talmelin.core.ui.desk.DeskActivityGenericTest.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.shelf.BookShelfAdapter;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1400dp")
public class ShelfFiltersJobTest {

    /**
     * Fills out with v and its descendants, depth first, and returns it so calls can pass a fresh
     * list inline.
     */
    private static List<View> all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first shown view with that id name, or null. The test relies on the null to tell
     * that listFilters is gone.
     */
    private static View shown(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        for (View v : all(root, new ArrayList<>())) if (v.getId() == id && v.isShown()) return v;
        return null;
    }

    /** The bottom sheet a desk tab shows under that tag, once its view is built. */
    private static View sheet(AppHarness h, FragmentActivity a, String tag) {
        // A one-slot array lets the lambda hand back what it finds, since a captured local must be
        // effectively final.
        View[] found = {null};
        h.drive(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Only added fragments are searched for the child sheet, and the sheet counts only
                // once its view exists.
                Fragment s = f.isAdded() ? f.getChildFragmentManager().findFragmentByTag(tag) : null;
                if (s != null && s.getView() != null) found[0] = s.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View labelled(View root, String prefix) {
        for (View v : all(root, new ArrayList<>()))
            if (v instanceof CompoundButton && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        throw new AssertionError("no choice " + prefix);
    }

    /** Titles in the order the shelf tab shows them. */
    private static List<String> order(View root) {
        List<String> out = new ArrayList<>();
        // The adapter's contents give the order on screen, which cards cannot, since it sorts its
        // output.
        for (Book b : ((BookShelfAdapter) ((RecyclerView) shown(root, "listBooks")).getAdapter()).getContents()) out.add(b.getTitle());
        return out;
    }

    @Test
    public void searchFilterAndSortTheShelf() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            // Sample EPUB shows twice: as a server copy to download and as an installed one.
            DeskActivityGeneric desk = BookDownloadTest.desk(h, "Sample EPUB");
            View root = desk.getWindow().getDecorView();
            List<String> everything = List.of("Demo book=Download", "Free sampler=Download", "Quick guide=Open",
                    "Sample EPUB=Download", "Sample EPUB=Open", "Welcome=Open");
            h.drive(() -> cards(desk).equals(everything));

            // the search box keeps the books whose title, author or description holds the text
            desk.getSearchView().setIconified(false);
            // Matching ignores case: SAMPL keeps Free sampler and both Sample EPUB cards.
            desk.getSearchView().setQuery("SAMPL", false);
            h.drive(() -> cards(desk).equals(List.of("Free sampler=Download", "Sample EPUB=Download", "Sample EPUB=Open")));
            desk.getSearchView().setQuery("", false);
            h.drive(() -> cards(desk).equals(everything));

            // filters: the shelf's own groups with their counts, and the server's Level values
            shown(root, "filterGroup").performClick();
            View filters = sheet(h, desk, "FiltersBottomSheet");
            List<String> choices = new ArrayList<>();
            for (View v : all(filters, new ArrayList<>())) if (v instanceof CompoundButton) choices.add(((TextView) v).getText().toString());
            // The choices come in view-tree order with their counts: six unread books, three
            // downloaded and three not, and one each for Level A1 and A2.
            assertEquals(List.of("Not read (6)", "Downloaded (3)", "Not downloaded (3)", "A1 (1)", "A2 (1)"), choices);
            labelled(filters, "Downloaded").performClick();
            // Checking Downloaded updates the apply button's count before anything is applied.
            h.drive(() -> "Show results (3)".contentEquals(((TextView) shown(filters, "applyFilters")).getText()));
            shown(filters, "applyFilters").performClick();
            List<String> installed = List.of("Quick guide=Open", "Sample EPUB=Open", "Welcome=Open");
            h.drive(() -> cards(desk).equals(installed));
            // Once applied, the label above the list names the active filter.
            assertEquals("Filters: Downloaded", ((TextView) shown(root, "listFilters")).getText().toString());

            // sort order: last opened first by default; Title Z-A is kept for the user
            shown(root, "sortGroup").performClick();
            View sorters = sheet(h, desk, "SortersBottomSheet");
            labelled(sorters, "Title Z-A").performClick();
            // Title Z-A reverses the alphabetical order of the three installed books.
            h.drive(() -> order(root).equals(List.of("Welcome", "Sample EPUB", "Quick guide")));
            // The choice is saved in user preferences under its key.
            assertEquals("GT_SORT_TITLE_ZA", UserPreferencesManager.loadShelfSorter());

            shown(root, "clearFilters").performClick();
            h.drive(() -> cards(desk).equals(everything) && shown(root, "listFilters") == null);
            // Clearing removes the filter but keeps the sort, so all six books come back in Z-A
            // order.
            assertEquals(List.of("Welcome", "Sample EPUB", "Sample EPUB", "Quick guide", "Free sampler", "Demo book"), order(root));

            // a search and a filter left by Ann don't carry over to the next user's desk
            desk.getSearchView().setQuery("SAMPL", false);
            shown(root, "filterGroup").performClick();
            View again = sheet(h, desk, "FiltersBottomSheet");
            labelled(again, "Downloaded").performClick();
            shown(again, "applyFilters").performClick();
            // Logout happens while the query and the Downloaded filter are still applied.
            h.pressMenu(desk, "action_logout");
            h.waitFor(com.talmelin.core.ui.login.LoginActivityGeneric.class);
            DeskActivityGeneric max = h.logIn("max@reader.example", "buyer-pass", DeskActivityGeneric.class);
            // The second account's four cards show in full: no query or filter cuts them.
            h.drive(() -> cards(max).equals(List.of("Free sampler=Download", "Quick guide=Open", "Sample EPUB=Open", "Welcome=Open")));
        }
    }
}
