/*
 * Keeps a user's page bookmarks in the user-input database through one shared instance; its
 * storage methods go through getDbManager() and fall back to an empty list or do nothing when that
 * returns null. toggleBookmark is the main entry point. It looks up the user's bookmark for a page
 * and either creates one stamped with the reader's current project and module version, or flips
 * the deleted flag of the stored one. It then posts an analytics event and starts a
 * synchronization. hasBookmark and countByUser answer read-only questions: one for the current
 * reader project, the other for books still known to ContentManager.
 */
package com.talmelin.core.managers.userinputs;

import android.webkit.WebView;

import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.userinputs.Bookmark;

import java.util.ArrayList;

public class BookmarkManager extends UserInputManager<Bookmark> {

    /**
     * Created eagerly when the class loads; getInstance hands out this same object every time.
     */
    private static final BookmarkManager instance = new BookmarkManager();

    public static BookmarkManager getInstance() {
        return instance;
    }

    private Bookmark createBookmark(String pageId, String pageTitle) {
        Bookmark bookmark = new Bookmark();
        // Sharing id and content version come from the reader's current project and module, so a
        // new bookmark is tied to whatever book is open when it is created.
        bookmark.setSharingId(ReaderEngine.getInstance().getProjectId());
        bookmark.setContentVersion(ReaderEngine.getInstance().getModuleVersion());
        bookmark.setPageId(pageId);
        bookmark.setPageTitle(pageTitle);
        // Runs last, once sharing id, version, page id and title are all set.
        bookmark.computeId();
        return bookmark;
    }

    @Override
    public ArrayList<Bookmark> loadByUserAndBook(String user, String sharingId) {
        return getDbManager() != null ? getDbManager().getBookmarksByUserAndBook(user, sharingId) : new ArrayList<Bookmark>();
    }

    @Override
    public void removeByUserAndBook(String user, String sharingId) {
        if(getDbManager() != null) getDbManager().removeBookmarksByUserAndBook(user, sharingId);
    }

    @Override
    public ArrayList<Bookmark> loadByUserAndToSync(String user) {
        return getDbManager() != null ? getDbManager().getBookmarksByUserAndToSync(user) : new ArrayList<Bookmark>();
    }

    @Override
    public void clear() {
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) {
            // Removes bookmarks of every user, unlike removeByUserAndBook, which is scoped to one
            // user and one sharing id.
            dbManager.deleteAllBookmarks();;
        }
    }

    @Override
    public void save(String user, Bookmark bookmark) {
        if (getDbManager() != null) getDbManager().saveBookmark(user, bookmark);
    }

    @Override
    public void save(String user, ArrayList<Bookmark> contents) {
        if (getDbManager() != null) getDbManager().saveBookmarks(user, contents);
    }

    @Override
    public ArrayList<Bookmark> loadByUserPageAndContent(String user, String page, String content) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getBookmarksByUserPageAndContent(user, page, content) : new ArrayList<Bookmark>();
    }

    @Override
    public Bookmark loadByUserAndId(String user, String id) { return null; }

    @Override
    public ArrayList<Bookmark> loadByUser(String user) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getBookmarksByUser(user) : new ArrayList<Bookmark>();
    }

    @Override
    public String getType() {
        return "bookmark";
    }

    @Override
    public void onPageFinished(WebView view, String url) {}

    /**
     * Returns whether the page ends up bookmarked: true after a new bookmark is created, the
     * negation of the flipped deleted flag for an existing one, and false when no database is
     * available. An existing record is never removed here; it is soft-deleted or revived, so a
     * second toggle on the same page brings it back.
     */
    public boolean toggleBookmark(String pageId) {
        boolean isBookmarked = false;

        String userId = UsersManager.getInstance().getUserId();
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) {
            Bookmark bookmark = dbManager.getBookmark(userId, pageId);
            // The title comes from the reader's current page, not from a lookup by pageId, so it
            // matches pageId only when that page is the one being shown.
            String pageTitle = ReaderEngine.getInstance().getCurrentPage().getTitle();
            isBookmarked = true;

            if(bookmark == null) {
                save(userId, createBookmark(pageId, pageTitle));
                EventsManager.getEventBus().post(new AnalyticsEventUserInput(pageId, AnalyticsEventUserInput.Type.bookmark, AnalyticsEventUserInput.Action.create));
            }
            else {
                bookmark.update();
                bookmark.setDeleted(!bookmark.isDeleted());
                save(userId, bookmark);
                // Example: a stored bookmark with deleted=false becomes deleted=true, posts a
                // delete event, and the method returns false.
                EventsManager.getEventBus().post(new AnalyticsEventUserInput(pageId, AnalyticsEventUserInput.Type.bookmark, bookmark.isDeleted() ? AnalyticsEventUserInput.Action.delete : AnalyticsEventUserInput.Action.create));
                isBookmarked = !bookmark.isDeleted();
            }
            // Synchronization starts after either branch, but only when a database exists.
            SynchronizationManager.synchronize();
        }
        return isBookmarked;
    }

    public boolean hasBookmark(String pageId) {
        boolean hasBookmark = false;

        String projectId = ReaderEngine.getInstance().getProjectId();
        String userId = UsersManager.getInstance().getUserId();
        IDatabaseUserInputs dbManager = getDbManager();
        // Without an open project or a database the answer is false; the project id is passed to
        // the lookup alongside user and page.
        if(projectId != null && dbManager != null) {
            hasBookmark = dbManager.isPageBookmarked(userId, pageId, projectId);
        }

        return hasBookmark;
    }

    // Only bookmarks whose book is still available are counted
    @Override
    public long countByUser(String userId) {
        // Example: three stored bookmarks where one sharing id has no book in ContentManager give
        // a count of 2; the int is widened to long on return.
        ArrayList<Bookmark> bookmarks = loadByUser(userId);
        int count = 0;
        for(Bookmark bookmark : bookmarks) {
            if (ContentManager.getInstance().getBookForSharingId(bookmark.getSharingId()) != null) {
                count++;
            }
        }
        return count;
    }
}
