/*
 * Job test of a book's menu sheet and details screen, run on a 1024dp by 1400dp screen. It opens
 * the sheet from a shelf card, toggles the favourite and checks the Favourites tab count. It then
 * opens the details to check the book's data, its licence row from the server and the
 * Download-then-Open action. Last, it checks the description of a bundled EPUB. menu finds the
 * sheet by walking two levels of fragments for the BookBottomSheet tag and returns its view once
 * the sheet is resumed.
 */
package com.talmelin.core.ui.bookdetails;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.desk.items.shelf.BookDownloadTest;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1400dp")
public class BookInfosJobTest {

    /** Opens the book's menu from its shelf card and returns the menu's view. */
    private static View menu(AppHarness h, FragmentActivity desk, String title) {
        // Tapping the card's menu button shows the sheet, which lives two fragment levels below
        // the desk; it is searched for on each drive.
        BookDownloadTest.card(desk, title).findViewById(R.id.menu).performClick();
        // A one-element array lets the lambda hand back the view it finds.
        View[] found = {null};
        h.drive(() -> {
            for (Fragment f : desk.getSupportFragmentManager().getFragments())
                for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) {
                    Fragment s = c.isAdded() ? c.getChildFragmentManager().findFragmentByTag("BookBottomSheet") : null;
                    // Only a resumed sheet that has a view counts; if several match, the last one
                    // found wins.
                    if (s != null && s.isResumed() && s.getView() != null) found[0] = s.getView();
                }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bookDetailsShowDataLicencesAndActions() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = BookDownloadTest.desk(h, "Demo book");
            // Waits for the project's licences to load, so the details screen later has one to
            // show.
            h.drive(() -> LicenseManager.getInstance().getLicensesByProjectId("p-demo") != null);
            Book book = ContentManager.getInstance().getBook("bk-demo");

            // favourite from the book's menu: the Favourites tab then lists it
            View m = menu(h, desk, "Demo book");
            assertEquals("More options", BookDownloadTest.card(desk, "Demo book").findViewById(R.id.menu).getContentDescription());
            assertEquals("Add to favorites", text(m, R.id.favorite));
            // a second tap on the menu while its sheet shows keeps that sheet
            assertSame(m, menu(h, desk, "Demo book"));
            m.findViewById(R.id.favorite).performClick();
            assertTrue(book.isFavorite());
            com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout) AppHarness.view(desk, "toolbarTabs");
            // The second tab's title carries the favourites count, which becomes 1 after the tap.
            h.drive(() -> "Favorites (1)".contentEquals(tabs.getTabAt(1).getText()));
            m = menu(h, desk, "Demo book");
            assertEquals("Remove from favorites", text(m, R.id.favorite));

            // details: the book's data and its licence from the server
            m.findViewById(R.id.infos).performClick();
            BookInfosActivity infos = h.waitFor(BookInfosActivity.class);
            View root = infos.getWindow().getDecorView();
            assertEquals("Demo book", text(root, R.id.title));
            assertEquals("Ann Writer", text(root, R.id.author));
            RecyclerView licences = root.findViewById(R.id.license_list);
            // Exactly one licence row is expected once the list is bound.
            h.drive(() -> licences.getChildCount() == 1);
            View row = licences.getChildAt(0);
            // The type, id and end date are joined with | so all three are compared at once.
            assertEquals("Access code|ID: DEMO-2026|Unlimited", text(row, R.id.license_type) + "|" + text(row, R.id.license_id) + "|" + text(row, R.id.license_end_date));

            // actions: download installs the book, then the same button opens it
            assertEquals("Download", text(root, R.id.main_action));
            root.findViewById(R.id.main_action).performClick();
            // After installation the same button's text changes from Download to Open.
            h.drive(() -> book.isInstalled() && text(root, R.id.main_action).equals("Open"));
            root.findViewById(R.id.main_action).performClick();
            // Opening starts the reader; the intent is taken from the application's queue of
            // started activities.
            Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());

            // a bundled EPUB shows the description of its metadata
            infos.startActivity(new Intent(infos, BookInfosActivity.class).putExtra(BookInfosActivity.ARG_BOOK_ID, "sample"));
            h.drive(() -> h.current() != infos);
            assertTrue(shadowOf((android.webkit.WebView) h.current().findViewById(R.id.description_text)).getLastLoadDataWithBaseURL().data.contains("<body>Two chapters</body>"));
        }
    }
}
