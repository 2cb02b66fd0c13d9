/*
 * Builds a per-page full-text index of installed books on its own background thread and answers
 * searches against it. Work reaches that thread as handler messages: a migration pass first, then
 * one message for each book whose pending record is stored. Queuing a book first writes its pages
 * as pending records in the book-indexation database and then posts a message. The worker reads
 * each page's HTML file, strips the tags, inserts the text row and deletes that page's record,
 * removing the book record last. Records are deleted only after processing, so work left pending
 * is queued again the next time the manager is constructed.
 */
package com.talmelin.core.managers.Indexation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.talmelin.core.database.core.IDatabaseIndexation;
import com.talmelin.core.database.core.IDatabaseIndexationBook;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.search.SearchContentResult;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.HtmlUtils;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class IndexationManager extends HandlerThread {

    private final static String tag = "IndexationManager";
    private static IndexationManager instance;

    public IndexationManager() {
        super(tag);

        // start() must come before getLooper(), which returns null for a thread that is not yet
        // alive.
        start();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_ADD_BOOK_TASK:
                        indexBook((String) msg.obj);
                        break;
                    case MESSAGE_RUN_MIGRATION:
                        runMigration();
                        break;
                }
            }
        };

        // The looper handles messages in order on one thread, so migration runs before the stored
        // tasks. Books that migration queues are indexed after the stored ones.
        handler.sendMessage(handler.obtainMessage(MESSAGE_RUN_MIGRATION));

        // Must follow the handler assignment, because startPreviousTasks posts through the
        // handler.
        startPreviousTasks();
    }

    private IDatabaseIndexation getIndexationDatabase() {
        return ((IDatabaseIndexation) DatabaseManager.getManagerByCategory("Indexation"));
    }

    private void runMigration() {
        Log.d("INDEXATION", "Start migration...");

        long start = System.currentTimeMillis();
        ArrayList<String> books = ContentManager.getInstance().getAllInstalledBooks();

        for (String bookId: books) {
            Book book = ContentManager.getInstance().loadBookFromDisk(bookId);
            if (book == null) { continue; }

            ArrayList<HasContent> contentPages = book.getPages(true);
            // Skips a book only when its stored indexed-page count equals its page count; any
            // mismatch falls through to the per-page check.
            if (contentPages.size() == getIndexationDatabase().getPagesCount(book.getId())) { continue; } //already indexed

            HashMap<String, Content> localPages = new HashMap<>();

            for (HasContent page : contentPages) {
                // Assumes every page from getPages(true) is a Content; any other HasContent would
                // throw ClassCastException.
                Content content = (Content) page;
                if (content.getLocalPath() != null) {
                    localPages.put(content.getId(), content);
                }
            }

            // Drops pages that are already indexed. Example: 10 pages, 9 with a local path and 7
            // of those indexed leaves 2 to queue.
            for (String id: getIndexationDatabase().getIndexedPages(book.getId())) {
                if (localPages.containsKey(id)) {
                    localPages.remove(id);
                }
            }

            Log.d("INDEXATION", localPages.size() + " page(s) to index for book" + bookId);
            if (localPages.size() > 0) {
                // This runs on the worker thread, so the message that addBookTask posts is handled
                // after this migration pass ends.
                addBookTask(book.getId(), localPages.values());
            }
        }

        long duration = System.currentTimeMillis() - start;
        Log.d("INDEXATION", "Migration (" + duration + "ms): " + books.size() + "book(s)");
    }
    public static IndexationManager getInstance() {
        if (instance == null){
            // Built on first call; construction starts the worker thread, queues migration and
            // requeues the stored tasks.
            instance = new IndexationManager();
        }
        return instance;
    }

    private Handler handler;
    private static final int MESSAGE_ADD_BOOK_TASK = 1;
    private static final int MESSAGE_RUN_MIGRATION = 2;

    public IndexationManager add(String bookId) {
        return addBookTask(bookId, null);
    }

    public boolean hasIndexationTask(String bookId){
        return getBookIndexationDatabase().hasBookIndexation();
    }

    public IndexationManager remove(String bookId) {
        Log.i(tag, "stopRemove: " + bookId);
        // Deletes both the indexed rows and the pending record, but a message already queued for
        // this book stays on the handler.
        getIndexationDatabase().removeIndexation(bookId);
        getBookIndexationDatabase().removeBookIndexation(bookId);

        return this;
    }

    public ArrayList<SearchContentResult> searchMatches(Book book, String searchTerm) {
        return getIndexationDatabase().searchForBookId(book.getId(), searchTerm);
    }

    /**
     * Posts one indexing message per stored book record, meaning books that indexBook has not
     * finished. Calling it again posts duplicates for the same books.
     */
    public void startPreviousTasks(){
        IDatabaseIndexationBook db = null;
        Log.d(tag, "startPreviousTasks: ");
        db = ((IDatabaseIndexationBook) DatabaseManager.getManagerByCategory("IndexationBook"));
        ArrayList<IndexationBook> indexations = db.getBookIndexations();

        for (IndexationBook indexationBook : indexations) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_ADD_BOOK_TASK, indexationBook.getBookId()));
        }
    }

    private void indexBookPages(String bookId){
        IDatabaseIndexationBook bookDb = getBookIndexationDatabase();
        ArrayList<IndexationPage> pages = bookDb.getPageIndexations(bookId);

        // Each page record is deleted after its row is handled, so an interruption leaves only the
        // unprocessed pages pending.
        for (IndexationPage page : pages) {
            ArrayList rows = buildPageRow(bookId, page.getPageId(), page.getLocalPath());
            if (rows != null) {
                getIndexationDatabase().insertRowIndexation(rows);
            }
            // Removed even when buildPageRow returned null, so a page whose file cannot be read is
            // dropped rather than retried.
            bookDb.removePageIndexation(bookId, page.getPageId());
        }
    }

    /**
     * Called from add on the caller's thread and from runMigration on the worker. In both cases
     * the database write happens before the message is posted, so indexBook finds the pending
     * pages. When pages is null, the list comes from the book structure and keeps only pages that
     * have isPage true and a local path. A book that cannot be loaded is logged and nothing is
     * queued.
     */
    private IndexationManager addBookTask(String bookId, Collection<Content> pages) {

        Log.i(tag, "add: " + bookId);

        if (pages != null) {
            getBookIndexationDatabase().addBookIndexation(bookId, pages.size(), pages);

            handler.sendMessage(handler.obtainMessage(MESSAGE_ADD_BOOK_TASK, bookId));
        } else {

            Book book = ContentManager.getInstance().loadBookContentStructure(bookId);

            if (book != null) {
                ArrayList<HasContent> contentPages = book.getPages(true);

                ArrayList<Content> unindexedPages = new ArrayList<>();

                for (HasContent page : contentPages) {
                    Content content = (Content) page;
                    if (content.isPage() && content.getLocalPath() != null) {
                        unindexedPages.add(content);
                    }
                }
                getBookIndexationDatabase().addBookIndexation(bookId, unindexedPages.size(), unindexedPages);

                handler.sendMessage(handler.obtainMessage(MESSAGE_ADD_BOOK_TASK, bookId));
            } else {
                Log.e(tag, "Unable to load book " + bookId);
            }
        }
        return this;
    }

    private IDatabaseIndexationBook getBookIndexationDatabase() {
        return ((IDatabaseIndexationBook) DatabaseManager.getManagerByCategory("IndexationBook"));
    }

    private void indexBook(String bookId) {
        Log.d(tag, "indexBook: " + bookId);
        long time = System.currentTimeMillis();

        indexBookPages(bookId);
        // Deleted only after every page is processed, so an interrupted run keeps the book record
        // for startPreviousTasks.
        getBookIndexationDatabase().removeBookIndexation(bookId);

        Log.d(tag, "book " + bookId + " has been indexed in " + (System.currentTimeMillis() - time) + "ms");
    }

    private ArrayList buildPageRow(String bookId, String pageId, String localPath) {
        // Resolves the file under the book's directory from the page part of localPath and reads
        // it as UTF-8; a null result makes this method return null.
        String html = FileUtils.readFile(ContentManager.getInstance().buildBookPath(bookId) + "/" + UrlUtils.extractPageFromUrl(localPath), "UTF-8");

        if (html != null) {

            String pageText = HtmlUtils.removeHtml(html);

            Log.d(tag, "indexing page " + pageId + " of book " + bookId);
            Log.d(tag, "text: " + pageText);

            // Values are added in the order bookId, pageId, page text, which is the order
            // insertRowIndexation receives.
            ArrayList values = new ArrayList();

            values.add(bookId);
            values.add(pageId);
            values.add(pageText);

            return values;
        } else {
            return null;
        }
    }
}
