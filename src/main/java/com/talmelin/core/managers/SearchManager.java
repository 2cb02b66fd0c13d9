/*
 * Filters in-memory collections of books and assignments by case-insensitive substring match. Each
 * method returns a new list in the source collection's iteration order.
 */
package com.talmelin.core.managers;

import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

import java.util.ArrayList;
import java.util.Collection;

public class SearchManager {

    private static final SearchManager instance = new SearchManager();

    public static SearchManager getInstance() {
        return instance;
    }

    /**
     * An empty query returns every book. Otherwise a book matches when its title, subtitle,
     * description or author contains the lower-cased query, and null fields are skipped. For
     * example, query "Tol" matches author "Leo Tolstoy".
     */
    public ArrayList<Book> searchInBooks(Collection<Book> books, String query) {
        ArrayList<Book> result_books = new ArrayList<>();
        if (query.isEmpty()) {
            result_books.addAll(books);
        } else {
            String lower = query.toLowerCase();
            for (Book book_item : books) {
                boolean found = (book_item.getTitle()!=null && book_item.getTitle().toLowerCase().contains(lower))
                        || (book_item.getSubtitle() != null && book_item.getSubtitle().toLowerCase().contains(lower))
                        || (book_item.getDescription() != null && book_item.getDescription().toLowerCase().contains(lower))
                        || (book_item.getAuthor() != null && book_item.getAuthor().toLowerCase().contains(lower));
                if (found) {
                    result_books.add(book_item);
                }
            }
        }
        return result_books;
    }

    /**
     * Same rule as searchInBooks, applied to the title alone, which must be non-null.
     */
    public ArrayList<Assignment> searchInAssignments(Collection<Assignment> assignments, String query) {
        ArrayList<Assignment> result_assignments = new ArrayList<>();
        if (query.isEmpty()) {
            result_assignments.addAll(assignments);
        } else {
            String lower = query.toLowerCase();
            for (Assignment assignment : assignments) {
                if (assignment.getTitle().toLowerCase().contains(lower)) {
                    result_assignments.add(assignment);
                }
            }
        }
        return result_assignments;
    }

    public ArrayList<SearchBookResult> searchInBook(String bookId, String term) {
        return null;
    }

    /**
     * Unlike searchInBooks, an empty term yields no results and the subtitle is not searched.
     * Title, author and description must all be non-null; they are tried in that order, stopping
     * at the first match. Each match is reported only by its book id.
     */
    public ArrayList<SearchBookResult> searchInShelf(ArrayList<Book> bookList, String term) {
        term = term.toLowerCase();
        ArrayList<SearchBookResult> results = new ArrayList<>();
        if (!term.isEmpty()) {
            for (Book book : bookList) {
                boolean found = false;
                found = book.getTitle().toLowerCase().contains(term);
                if (!found) {
                    found = book.getAuthor().toLowerCase().contains(term);
                }
                if (!found) {
                    found = book.getDescription().toLowerCase().contains(term);
                }
                if (found) {
                    SearchBookResult bookResult = new SearchBookResult(book.getId());
                    results.add(bookResult);
                }
            }
        }
        return results;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SearchManager. mPageId stays
     * null when the result is built from a book id alone.
     */
    public class SearchBookResult {

        public final String mBookId;
        public String mPageId;

        public SearchBookResult(String bookId) {
            mBookId = bookId;
        }

        public SearchBookResult(String bookId, String pageId) {
            mBookId = bookId;
            mPageId = pageId;
        }
    }
}
