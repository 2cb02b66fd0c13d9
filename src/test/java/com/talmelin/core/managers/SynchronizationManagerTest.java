/*
 * Simulates two installs of one user on a single harness. Inputs saved locally are synced up; then
 * local inputs and sync state are cleared to act as a fresh install, and a second sync must bring
 * the inputs back. A deletion synced up must also stay deleted for a later fresh install.
 * Completed syncs are detected by counting DONE SynchroEvents through the subscriber registered on
 * the event bus.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmelin.core.events.synchronization.SynchroEvent;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.UserInputsJobsTest;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Highlight;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** User inputs made on one install reach the server and come back to another install of the same user. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationManagerTest {
    /**
     * Kept in a field so tearDown can close the harness that the test creates.
     */
    private com.talmelin.gtreader.AppHarness h;
    /**
     * Written by the event subscriber and read by the polling loop in sync, which may run on
     * different threads.
     */
    private final AtomicInteger done = new AtomicInteger();

    @After
    public void tearDown() {
        // Unregistering first stops events from reaching this instance while the harness shuts
        // down.
        EventsManager.getEventBus().unregister(this);
        h.close();
    }

    @Subscribe
    public void onEvent(SynchroEvent e) {
        // Only DONE counts; other sync states are ignored.
        if (e.getState() == SynchronizationManager.State.DONE) done.incrementAndGet();
    }

    private void sync() throws Exception {
        // The count taken before the call makes each sync wait for its own DONE event, not an
        // earlier one.
        int before = done.get();
        SynchronizationManager.synchronize();
        // Polls up to 500 times 20 ms, about 10 seconds, idling the main looper each round so work
        // posted to it can run.
        for (int i = 0; i < 500 && done.get() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one more DONE is required, so a timeout or a duplicate completion fails here.
        assertEquals(before + 1, done.get());
    }

    /** What a fresh install of the same user starts from: no local inputs, never synced. */
    private void newInstall() {
        UserInputsManager.getInstance().clearUserInputs();
        SynchronizationManager.resetSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputsAndDeletionsTravelBetweenInstalls() throws Exception {
        h = com.talmelin.gtreader.AppHarness.launch();
        h.logIn("ann@reader.example", "reader-pass", com.talmelin.core.ui.desk.DeskActivityGeneric.class);
        EventsManager.getEventBus().register(this);
        String user = UsersManager.getInstance().getUserId();

        // This local h is a Highlight and hides the harness field for the rest of the method; the
        // colour is ARGB green.
        Highlight h = HighlightManager.getInstance().createHighlight(0xff4caf50, "page1.html", "page1", UserInputsJobsTest.FOX);
        h.setSharingId("demo-gt");
        HighlightManager.getInstance().save(user, h);
        Bookmark b = new Bookmark();
        b.setSharingId("demo-gt");
        b.setPageId("page2.html");
        b.computeId();
        BookmarkManager.getInstance().save(user, b);
        sync();
        // An empty to-sync list after the sync shows that every saved input was sent.
        assertTrue(UserInputsManager.getInstance().loadUserInputsToSync().isEmpty());

        newInstall();
        // Checks that the fresh install really starts without highlights, so what follows must
        // come from the server.
        assertTrue(HighlightManager.getInstance().loadByUser(user).isEmpty());
        sync();
        Highlight back = HighlightManager.getInstance().loadByUser(user).get(0);
        // The same id shows that the server returned the original highlight, not a new one.
        assertEquals(h.getId(), back.getId());
        assertEquals("fox", back.getSelectedText());
        assertEquals(0xff4caf50, back.getColor());
        assertEquals("page2.html", BookmarkManager.getInstance().loadByUser(user).get(0).getPageId());

        HighlightManager.getInstance().deleteHighlight(back.getId(), true);
        // The deletion is synced up, then a fresh install syncs down: the highlight must stay gone
        // while the bookmark remains.
        sync();
        newInstall();
        sync();
        assertTrue(HighlightManager.getInstance().loadByUser(user).isEmpty());
        assertEquals(1, BookmarkManager.getInstance().loadByUser(user).size());
    }
}
