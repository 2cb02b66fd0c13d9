/*
 * Exercises the SQLite page-index manager from insertion through search to removal, after the same
 * startup steps as the app. Each inserted row holds, in order, a book id, a page path and the page
 * text. The test then checks the page count and the indexed page list, searches one word, and
 * clears the book. Search results take page titles from the book held by the ReaderEngine
 * singleton, so the test writes that singleton's private book field by reflection before
 * searching.
 */
package com.talmelin.core.database.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talmelin.core.database.core.IDatabaseIndexation;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.ui.search.SearchContentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexationManagerSqliteTest {

    @Test
    public void findsAWordInAPageItIndexed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As BaseApplication.onCreate does.
        LocalizationManager.getInstance().init(app);
        ConfigManager.getInstance().init(app);
        // As ReaderApplication.init registers it.
        DatabaseManager.addManager(app, new IndexationManagerSqlite(app));
        IDatabaseIndexation db = DatabaseManager.getManagerByCategory("Indexation");

        // The row's three values must keep the order book id, page path, text.
        db.insertRowIndexation(new ArrayList<>(Arrays.asList("book-1", "p1.xhtml", "The quick brown fox jumps over the lazy dog")));
        db.insertRowIndexation(new ArrayList<>(Arrays.asList("book-1", "p2.xhtml", "Nothing to see here")));
        assertEquals(2, db.getPagesCount("book-1"));
        // List equality is order-sensitive, so this expects pages back in insertion order: p1 then
        // p2.
        assertEquals(Arrays.asList("p1.xhtml", "p2.xhtml"), db.getIndexedPages("book-1"));

        // The search reads page titles from the book open in the reader; opening one needs an
        // installed book, so the test puts a one-page book in place.
        Content page = new Content();
        // The path equals the indexed page id, which is what lets the search pair its result with
        // this entry's title.
        page.mPath = "p1.xhtml";
        page.mTitle = "Chapter 1";
        page.mIsPage = true;
        Book book = new Book("book-1");
        book.getContents().add(page);
        // The field is private, so setAccessible is needed before set; this replaces whatever book
        // the singleton held.
        Field field = ReaderEngine.class.getDeclaredField("book");
        field.setAccessible(true);
        field.set(ReaderEngine.getInstance(), book);

        ArrayList<SearchContentResult> results = db.searchForBookId("book-1", "brown");
        // Only p1 contains "brown", so exactly one result is expected.
        assertEquals(1, results.size());
        assertEquals("p1.xhtml", results.get(0).getPageId());
        assertEquals("Chapter 1", results.get(0).getPageTitle());
        assertTrue(results.get(0).getResult().contains("brown"));

        // Removal clears both pages of the book, so the count drops from 2 to 0.
        db.removeIndexation("book-1");
        assertEquals(0, db.getPagesCount("book-1"));
    }
}
