package com.talmelin.core.managers;

import static org.junit.Assert.*;
import static com.talmelin.core.ui.desk.DeskFilterManagerTest.filter;

import android.app.Application;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.models.book.v2.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterManagerTest {
    private final Book a = book("a", "Alpha", true, false, List.of("A1", "B1"), 2000L);
    private final Book b = book("b", "beta", false, true, "A2", 3000L);
    private final Book c = book("c", "Gamma", false, false, null, null);

    private static Book book(String id, String title, boolean favorite, boolean downloaded, Object level, Long opened) {
        Book book = new Book(id);
        book.setTitle(title);
        book.setFavorite(favorite);
        book.setDownloaded(downloaded);
        HashMap<String, Object> metas = new HashMap<>();
        if (level != null) metas.put("Level", level instanceof List ? new ArrayList<>((List<?>) level) : level);
        book.setMetas(metas);
        book.setLastOpenDate(opened == null ? null : new Date(opened));
        return book;
    }

    private List<Book> kept(ConfigFilter f, int count) {
        ArrayList<Book> books = new ArrayList<>(List.of(a, b, c));
        assertEquals(count, FilterManager.doFilter(books, f, true));
        return books;
    }

    @Test
    public void filtersKeepTheBooksTheirRulesMatch() {
        // a check group keeps a book when one checked item matches (fields read when no meta has the name)
        ConfigFilter group = filter("group_checks", "", null, false, filter(null, "", "favorite==true", true),
                filter(null, "", "downloaded==true", true), filter(null, "", "downloaded==false", false));
        assertEquals(List.of(a, b), kept(group, 2));
        // values: one element of a list meta is enough; a book without the meta goes
        ConfigFilter level = filter("values", "Level", "Level", false);
        level.selectedValues.add("B1");
        level.selectedValues.add("A2");
        assertEquals(List.of(a, b), kept(level, 2));
        // a radio item compares with its operator: ">=" is not read as ">" on "=beta"
        assertEquals(List.of(b), kept(filter(null, "", "title>=beta", true), 1));
        assertEquals(List.of(a, c), kept(filter(null, "", "title!=beta", true), 2));
        // range: bounds inclusive on a whole-number value; a book without the value stays
        a.getMetas().put("Pages", 120);
        b.getMetas().put("Pages", 300);
        ConfigFilter pages = filter("range", "Pages", "Pages", false);
        pages.min = 100.0;
        pages.max = 200.0;
        assertEquals(List.of(a, c), kept(pages, 2));
        assertEquals(1, FilterManager.getBooksValuesCount(new ArrayList<>(List.of(a, b, c)), filter(null, "", "favorite==true", true)));
    }

    @Test
    public void sortersOrderByTitleOrLastOpen() {
        ArrayList<Book> books = new ArrayList<>(List.of(a, b, c));
        SortManager.doSort(books, "title", false);
        assertEquals(List.of(c, b, a), books);
        // never opened books come last when the latest opened is first
        SortManager.doSort(books, "last_open_date", false);
        assertEquals(List.of(b, a, c), books);
        SortManager.doSort(books, "title", true);
        assertEquals(List.of(a, b, c), books);
    }
}
