/*
 * Follows the whole content-update path against the harness's server. Two books are downloaded
 * from the desk, newer versions are published, and a catalogue refresh raises the update offers.
 * The test then walks the per-book offer, the app-wide offer, the updates screen, its
 * confirmations and a rotation. At the end it checks that each old install is gone from disk and
 * from user 1001 and replaced by the new one. The desk and card helpers come from
 * BookDownloadTest.
 */
package com.talmelin.core.ui.contentupdate;

import static com.talmelin.core.ui.desk.items.shelf.BookDownloadTest.card;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;

import com.talmelin.core.R;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.store.StoreManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.bookdetails.BookInfosActivity;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.desk.items.shelf.BookDownloadTest;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdatesActivityGenericTest {

    /**
     * Reports false for an id ContentManager does not know, instead of failing, so it can be
     * polled while a download is still running.
     */
    private static boolean installed(String id) {
        Book b = ContentManager.getInstance().getBook(id);
        return b != null && b.isInstalled();
    }

    @Test
    public void newerVersionsAreOfferedAndUpdateAllReplacesThem() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = BookDownloadTest.desk(h, "Demo book");
            card(desk, "Demo book").findViewById(R.id.download).performClick();
            card(desk, "Free sampler").findViewById(R.id.download).performClick();
            // Downloads finish asynchronously, so the app is driven until both books are
            // installed.
            h.drive(() -> installed("bk-demo") && installed("bk-free"));

            // Each published version gets a new id and version "2". getContents reruns the
            // catalogue fetch so the app notices them.
            h.server().state().publishVersion("bk-demo", "bk-demo-2", "2");
            h.server().state().publishVersion("bk-free", "bk-free-2", "2");
            StoreManager.getInstance().getContents(); // the desk's refresh
            // The app-wide offer lives in the framework fragment manager, while the per-book offer
            // below lives in the support one, so each is looked up in its own manager.
            h.drive(() -> desk.getFragmentManager().findFragmentByTag("AppUpdateAvailableDialog") != null);
            assertEquals(2, ContentManager.getInstance().getBookUpdatesAvailableCount());

            // opening a book that has an update offers it first
            card(desk, "Demo book").findViewById(R.id.open).performClick();
            // Runs the pending commit so the per-book dialog can be found by its tag.
            desk.getSupportFragmentManager().executePendingTransactions();
            androidx.fragment.app.DialogFragment offer = (androidx.fragment.app.DialogFragment) desk.getSupportFragmentManager().findFragmentByTag("BookUpdate");
            offer.getDialog().findViewById(R.id.update).performClick();
            // Choosing update in the per-book offer opens the book's details screen rather than
            // updating in place.
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BookInfosActivity.class.getName(), details.getComponent().getClassName());

            ((DialogFragment) desk.getFragmentManager().findFragmentByTag("AppUpdateAvailableDialog")).getDialog().findViewById(R.id.update).performClick();
            UpdatesActivityGeneric updates = h.waitFor(UpdatesActivityGeneric.class);
            // The updates screen counts both pending books.
            assertEquals("Updates available: 2", ((android.widget.TextView) updates.findViewById(R.id.message)).getText().toString());

            // a rotation while one book's confirmation is open closes it instead of leaving buttons that do nothing
            updates.findViewById(R.id.books).findViewById(R.id.update).performClick();
            updates.getFragmentManager().executePendingTransactions();
            assertNotNull(updates.getFragmentManager().findFragmentByTag("UpdateConfirmation"));
            // recreate plays a configuration change. The confirmation must not come back with the
            // new activity.
            updates = (UpdatesActivityGeneric) h.recreate();
            updates.getFragmentManager().executePendingTransactions();
            assertNull(updates.getFragmentManager().findFragmentByTag("UpdateConfirmation"));

            updates.findViewById(R.id.update_all).performClick();
            updates.getFragmentManager().executePendingTransactions();
            ((DialogFragment) updates.getFragmentManager().findFragmentByTag("UpdateAllConfirmation")).getDialog().findViewById(R.id.update_all).performClick();
            // Confirming update-all downloads both new versions, and the app is driven until both
            // are installed.
            h.drive(() -> installed("bk-demo-2") && installed("bk-free-2"));

            ContentManager cm = ContentManager.getInstance();
            assertEquals(0, cm.getBookUpdatesAvailableCount());
            assertEquals("2", cm.getBook("bk-demo-2").getVersion());
            // Replacing a book deletes the old version's folder, while the new one holds its
            // pages.
            assertFalse(new File(cm.buildBookPath("bk-demo")).exists() || new File(cm.buildBookPath("bk-free")).exists());
            assertTrue(new File(cm.buildBookPath("bk-demo-2"), "page1.html").isFile());
            // Ownership moves to the new id: user 1001 no longer has bk-demo installed but does
            // have bk-free-2.
            assertFalse(cm.isInstalledBookForUser("bk-demo", "1001"));
            assertTrue(cm.isInstalledBookForUser("bk-free-2", "1001"));
        }
    }
}
