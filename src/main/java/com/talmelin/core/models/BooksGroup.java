/*
 * Pairs a display title with a list of books. The title can be changed later, while getBooks
 * returns the very list passed to the constructor, so a caller's later edits to that list show
 * here.
 */
package com.talmelin.core.models;

import com.talmelin.core.models.book.v2.Book;

import java.util.ArrayList;
import java.util.List;

public class BooksGroup
{
    private final ArrayList<Book> books;
    private String title;

    public BooksGroup(String pTitle, ArrayList<Book> pBooks)
    {
        this.title = pTitle;
        this.books = pBooks;
    }
    public List<Book> getBooks()
    {
        return(this.books);
    }
    public String getTitle()
    {
        return(this.title);
    }

    public void setTitle(String pTitle)
    {
        this.title = pTitle;
    }
}
