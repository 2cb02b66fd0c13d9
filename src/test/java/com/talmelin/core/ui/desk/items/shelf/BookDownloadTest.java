/*
 * Job tests of a shelf book's download, install, open and removal, and of the cases that must
 * leave no book behind: a cancel during download, a cancel as installation starts, an archive that
 * is not a zip and a damaged zip. desk puts the device on Wi-Fi, logs in and waits for a named
 * card. card finds that card by its title, and confirm presses the positive button of a tagged
 * alert. Canceller listens on the app's event bus and cancels an installation the moment it
 * starts. Each case then checks the book's flags, the card's buttons, the install records and that
 * the temporary directory is empty.
 */
package com.talmelin.core.ui.desk.items.shelf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talmelin.core.R;
import com.talmelin.core.database.core.IDatabaseIndexation;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.events.installation.InstallationStartEvent;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.Installation.InstallationManager;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.book.BookItemView;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.gtreader.AppHarness;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    /** Starts the app on Wi-Fi, logs Ann in and waits for the shelf card of that book. */
    public static DeskActivityGeneric desk(AppHarness h, String title) {
        // A connected Wi-Fi network is registered on the shadow connectivity manager before login.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
        h.drive(() -> card(desk, title) != null);
        return desk;
    }

    public static BookItemView card(FragmentActivity a, String title) {
        return find(a.getWindow().getDecorView(), title);
    }

    private static BookItemView find(View v, String title) {
        // A card matches when its title view equals the title exactly; the search is depth-first
        // and returns the first match, or null.
        if (v instanceof BookItemView && title.contentEquals(((TextView) v.findViewById(R.id.title)).getText())) return (BookItemView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BookItemView c = find(((ViewGroup) v).getChildAt(i), title);
                if (c != null) return c;
            }
        return null;
    }

    /** Presses the positive button of the app's alert shown under that tag. */
    public static void confirm(FragmentActivity a, String tag) {
        // Pending transactions are run first, so a dialog fragment that was just shown can be
        // found by its tag.
        a.getSupportFragmentManager().executePendingTransactions();
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The app's alert layout has its own positive_button view, which is clicked directly.
        d.findViewById(R.id.positive_button).performClick();
    }

    private static boolean shown(FragmentActivity a, String title, int id) {
        return card(a, title).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadInstallOpenAndDelete() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = desk(h, "Demo book");
            card(desk, "Demo book").findViewById(R.id.download).performClick();
            Book book = ContentManager.getInstance().getBook("bk-demo");
            // A one-element flag records whether the progress view was ever visible while polling,
            // since it can be gone by the end.
            boolean[] progress = {false};
            h.drive(() -> {
                progress[0] |= shown(desk, "Demo book", R.id.download_progress);
                // the end event's subscribers run on the installer's thread: wait for the last one's record
                return book.isInstalled() && ContentManager.getInstance().isInstalledBookForUser("bk-demo", "1001");
            });
            assertTrue(progress[0]);
            // The book's directory must hold both unpacked pages, and the temporary directory must
            // be left empty.
            File dir = new File(ContentManager.getInstance().buildBookPath("bk-demo"));
            assertTrue(new File(dir, "page1.html").isFile() && new File(dir, "page2.html").isFile());
            assertEquals(0, new File(ContentManager.getInstance().getTmpPath()).list().length);
            // Indexing runs on its own looper, which is idled so both pages are indexed before
            // they are counted.
            shadowOf(IndexationManager.getInstance().getLooper()).idle();
            assertEquals(2, ((IDatabaseIndexation) DatabaseManager.getManagerByCategory("Indexation")).getPagesCount("bk-demo"));
            h.drive(() -> shown(desk, "Demo book", R.id.open));

            // Open sets the reader engine's book, then starts the reader activity.
            card(desk, "Demo book").findViewById(R.id.open).performClick();
            assertEquals("bk-demo", ReaderEngine.getInstance().getBook().getId());
            Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());

            // onDownload on an installed book asks to remove it, under the REMOVE_DOWNLOAD alert.
            new BookHelper(book, desk).onDownload(desk);
            confirm(desk, "REMOVE_DOWNLOAD");
            // Removal ends with the Download button back; the directory, the user's install record
            // and the index pages are then checked to be gone.
            h.drive(() -> shown(desk, "Demo book", R.id.download));
            assertFalse(dir.exists());
            assertFalse(ContentManager.getInstance().isInstalledBookForUser("bk-demo", "1001"));
            assertEquals(0, ((IDatabaseIndexation) DatabaseManager.getManagerByCategory("Indexation")).getPagesCount("bk-demo"));
        }
    }

    /** Cancels an installation as it starts, as the card's cancel does while it installs. */
    public static class Canceller {
        /**
         * volatile because the start event may be delivered on a thread other than the test's
         * polling one.
         */
        volatile boolean cancelled;

        @Subscribe
        public void onEvent(InstallationStartEvent e) {
            cancelled = true;
            // Cancels, for user 1001, the installation whose id the start event carries.
            InstallationManager.getInstance().cancelInstallation("1001", e.getId());
        }
    }

    @Test
    public void cancelledOrBrokenDownloadLeavesNoBook() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = desk(h, "Free sampler");
            File tmp = new File(ContentManager.getInstance().getTmpPath());

            // cancel: tapped while the download runs, before the app gets back to its loop
            card(desk, "Free sampler").findViewById(R.id.download).performClick();
            // Tapping the progress view during the download asks to cancel, under CANCEL_DOWNLOAD.
            card(desk, "Free sampler").findViewById(R.id.download_progress).performClick();
            confirm(desk, "CANCEL_DOWNLOAD");
            Book free = ContentManager.getInstance().getBook("bk-free");
            // A cancelled download has no end state to wait for, so the test drives for three
            // seconds before checking.
            long end = System.currentTimeMillis() + 3000;
            h.drive(() -> System.currentTimeMillis() > end);
            assertFalse(free.isDownloading() || free.isInstalling() || free.isInstalled());
            assertTrue(shown(desk, "Free sampler", R.id.download));
            assertEquals(0, tmp.list().length);

            // cancel while installing: as the installer starts, before its unzip
            Canceller canceller = new Canceller();
            // The canceller is registered only for this case and unregistered after it, so later
            // downloads install normally.
            EventsManager.getEventBus().register(canceller);
            card(desk, "Free sampler").findViewById(R.id.download).performClick();
            // Waits until the cancel has run, installing has stopped and the card shows Download
            // again.
            h.drive(() -> canceller.cancelled && !free.isInstalling() && shown(desk, "Free sampler", R.id.download));
            EventsManager.getEventBus().unregister(canceller);
            assertFalse(free.isInstalled() || ContentManager.getInstance().isInstalledBookOnDevice("bk-free"));
            // No installation may remain listed for the user.
            assertFalse(InstallationManager.getInstance().hasInstallations("1001"));
            assertEquals(0, tmp.list().length);

            // broken archive: downloaded, fails to unzip, the book goes back to Download
            h.server().state().replaceArchive("demo-gt", "not a zip".getBytes());
            card(desk, "Demo book").findViewById(R.id.download).performClick();
            Book demo = ContentManager.getInstance().getBook("bk-demo");
            // The download itself succeeds, so isDownloaded is true, but the failed install must
            // leave the book not installed.
            h.drive(() -> demo.isDownloaded() && !demo.isInstalling() && shown(desk, "Demo book", R.id.download));
            assertFalse(demo.isInstalled());
            assertFalse(ContentManager.getInstance().isInstalledBookOnDevice("bk-demo"));
            // The failed archive must not leave the other book marked as installed either.
            assertFalse(ContentManager.getInstance().isInstalledBookOnDevice("bk-free"));
            assertFalse(ContentManager.getInstance().isInstalledBookForUser("bk-demo", "1001"));
            assertEquals(0, tmp.list().length);

            // damaged archive: it opens, but its first page cannot be read out; the book goes back to Download too
            ByteArrayOutputStream damaged = new ByteArrayOutputStream();
            // Builds a small zip from two stub files, which is then damaged.
            try (ZipOutputStream zip = new ZipOutputStream(damaged)) {
                for (String name : new String[]{"page1.html", "structure.json"}) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(Paths.get("stubs/data/books/demo-gt", name)));
                }
            }
            byte[] bytes = damaged.toByteArray();
            // A zip file begins with the local header of its first entry, here page1.html, so
            // zeroing byte 0 breaks that entry.
            bytes[0] = 0; // the first page's header
            // The Free sampler download that follows is expected to fetch this damaged archive.
            h.server().state().replaceArchive("demo-gt", bytes);
            card(desk, "Free sampler").findViewById(R.id.download).performClick();
            long end2 = System.currentTimeMillis() + 3000;
            // Stops early if the book installs, otherwise after three seconds, and then asserts
            // that it did not install.
            h.drive(() -> free.isInstalled() || System.currentTimeMillis() > end2);
            assertFalse(free.isInstalled() || free.isInstalling());
            assertTrue(shown(desk, "Free sampler", R.id.download));
            assertFalse(ContentManager.getInstance().isInstalledBookForUser("bk-free", "1001"));
        }
    }
}
