/*
 * Checks the Realm-backed database manager under Robolectric. setUp repeats the app's startup
 * steps: it initializes the localization and config singletons, then registers a
 * DatabaseManagerRealm with DatabaseManager. Each test then fetches the manager by category
 * ("User" or "UserInputs") and uses it through the matching interface. One test saves login
 * credentials, checks that the realm file exists, then initializes a second manager and reads the
 * credentials back. The other test saves inputs on two books and checks per-book lookups and
 * per-book removal.
 */
package com.talmelin.core.database.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talmelin.core.database.core.IDatabaseUser;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.UserCredentials;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The plain Application replaces the app's own application class, so no startup code runs on its
 * own; setUp performs the needed init calls itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerRealmTest {
    private Application app;

    @Before
    public void setUp() {
        // This Robolectric application's files directory is where the realm file is expected
        // below.
        app = RuntimeEnvironment.getApplication();
        // As BaseApplication.onCreate does.
        LocalizationManager.getInstance().init(app);
        ConfigManager.getInstance().init(app);
        // As ReaderApplication.init registers it.
        DatabaseManager.addManager(app, new DatabaseManagerRealm());
    }

    @Test
    public void credentialsAreReadBackAfterTheRealmIsReopened() {
        UserCredentials credentials = new UserCredentials();
        credentials.setToken("token-1");
        credentials.setUserId("alice");
        credentials.setDisplayName("Alice");
        ((IDatabaseUser) DatabaseManager.getManagerByCategory("User")).saveLastLoggedUser(credentials);
        // The asserted file name ties this test to the name the manager writes, so renaming the
        // realm file breaks this check.
        assertTrue(new File(app.getFilesDir(), "gtcore.realm").exists());

        // Every call closed its Realm; a new manager (an app restart) reads the file again.
        new DatabaseManagerRealm().init(app);
        UserCredentials loaded = ((IDatabaseUser) DatabaseManager.getManagerByCategory("User")).loadLastLoggedUser(app);
        // Each saved field is compared separately, so a field that is not persisted fails on its
        // own line.
        assertEquals("alice", loaded.getUserId());
        assertEquals("Alice", loaded.getDisplayName());
        assertEquals("token-1", loaded.getToken());
    }

    /**
     * Sets the sharing id to the book id and a fixed page id, then returns the same object so it
     * can be passed inline to a save call. The generic type keeps the caller's concrete class, so
     * a Note stays a Note.
     */
    private static <T extends UserInput> T onPage(T input, String book) {
        input.setSharingId(book);
        input.setPageId("page1");
        return input;
    }

    @Test
    public void notesHighlightsAndBookmarksAreFoundByBookAndDeleted() {
        IDatabaseUserInputs db = DatabaseManager.getManagerByCategory("UserInputs");
        Note note = onPage(new Note(), "book1");
        note.setText("a note");
        db.saveNote("alice", note);
        // A second note on another book lets the test check that removal by book leaves other
        // books alone.
        db.saveNote("alice", onPage(new Note(), "book2"));
        db.saveHighlight("alice", onPage(new Highlight(), "book1"));
        db.saveBookmark("alice", onPage(new Bookmark(), "book1"));

        // get(0) relies on exactly one note for this user and book; the book2 note must not appear
        // here.
        assertEquals("a note", db.getNotesByUserAndBook("alice", "book1").get(0).getText());
        assertEquals(1, db.getHighlightsByUserAndBook("alice", "book1").size());
        assertEquals(1, db.getBookmarksByUserAndBook("alice", "book1").size());
        // A different user on the same book gets an empty list, so queries filter on the user as
        // well as the book.
        assertEquals(0, db.getBookmarksByUserAndBook("bob", "book1").size());

        db.removeNotesByUserAndBook("alice", "book1");
        db.removeHighlightsByUserAndBook("alice", "book1");
        db.removeBookmarksByUserAndBook("alice", "book1");
        assertEquals(0, db.getNotesByUserAndBook("alice", "book1").size());
        assertEquals(0, db.getHighlightsByUserAndBook("alice", "book1").size());
        assertEquals(0, db.getBookmarksByUserAndBook("alice", "book1").size());
        assertEquals(1, db.getNotesByUserAndBook("alice", "book2").size());
    }
}
