package com.talmelin.core.database.core;

import com.talmelin.core.managers.Indexation.IndexationBook;
import com.talmelin.core.managers.Indexation.IndexationPage;
import com.talmelin.core.models.book.v2.Content;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Indexation methods take no pref, unlike the other interfaces, so indexes are shared across
 * users.
 */
@DBInterface(category = "IndexationBook")
public interface IDatabaseIndexationBook {
    /**
     * Reports whether any book indexation is stored at all.
     */
    boolean hasBookIndexation();

    /**
     * Return all indexed book
     *
     * @return [{id: "", version: ""]
     */
    ArrayList<IndexationBook> getBookIndexations();

    /**
     * Return indexation of the pages from a book
     *
     * @param bookId id of the book
     * @return [{content_id: "", content_href: "", pageId: "", pageIndex: ""]
     */
    ArrayList<IndexationPage> getPageIndexations(String bookId);

    /**
     * Add or update a book indexation and its pages
     *
     * @param bookId    id of the book
     * @param version   version of the book
     * @param contentArray content array | [{id : "", page: {id: "", href: "", indexStart: "", indexEnd: ""}}]
     */
    void addBookIndexation(String bookId, int version, Collection<Content> contentArray);

    /**
     * Delete the indexation of the pages from a book
     *
     * @param bookId id of the book
     */
    void removeBookIndexation(String bookId);

    /**
     * Remove an indexation from a page for a book id
     *
     * @param bookId     id of the book
     * @param contentHref content href of the page
     */
    void removePageIndexation(String bookId, String contentHref);
}
