package com.talmelin.core.database.core;

import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.UserContentInfos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Book, assignment and project infos all come back as Book objects.
 */
@DBInterface(category = "Content")
public interface IDatabaseContent {

    /**
     * Create book infos if they don't exist yet
     *
     * @param bookId
     * @param projectId
     */
    void createBookInfosIfNecessary(String pref, String bookId, String projectId);

    /**
     * Set the last read date from a specific book
     *
     * @param bookId
     * @param date
     */
    void setLastOpenDateByBook(String pref, String bookId, Long date);


    /**
     * Set the last read date from a multiple books
     *
     * @param booksId books
     */
    void setLastOpenDateByBooks(HashMap<String, Long> booksId, String pref);

    /**
     * Set the user's last viewed page from a specific book
     *
     * @param bookId bookId
     * @param pageId pageId
     */
    void setLastOpenPageByBook(String bookId, String user, String pageId, String pageTitle);

    /**
     * Add or refresh synced project infos
     *
     * @param bookinfos bookinfos
     */
    void updateSyncedProjectInfos(String pref, UserContentInfos bookinfos);

    /**
     * Return all books infos
     *
     * @param bookSet bookSet
     * @return HashMap<String, Book> infos of each book
     */
    HashMap<String, Book> getBooksInfos(String pref, ArrayList<Book> bookSet);

    /**
     * Get the detail infos of a specific book
     *
     * @param bookId bookId
     * @return the book infos
     */
    Book getBookInfos(String pref, String bookId);

    /**
     * Get a list of all the books' infos that needs to be sync with the server
     *
     * @return list of books infos to sync
     */
    ArrayList<Book> getBookInfosToSync(String pref);

    /**
     * Favorite a specific book
     *
     * @param bookId bookId
     * @param isFavorite favorite flag
     */
    void setFavoriteByBook(String pref, String bookId, boolean isFavorite);

    /**
     * Get all books installed in database
     *
     * @param pref
     * @return installed books
     */
    Collection<Book> getAllBooksInstalledByUser(String pref);

    /**
     * Update book installed in database
     *
     * @param pref
     * @param book book to update
     */
    void updateBookInstallation(String pref, Book book);

    /**
     * Add book data to table
     *
     * @param pref
     * @param book
     */
    void addBookInstallation(String pref, Book book);

    /**
     * Removed book data from table
     *
     * @param bookId
     */
    void removeBookInstallation(String pref, String bookId);

    /**
     * Create assignment infos if they don't exist yet
     *
     * @param bookID
     * @param assignmentId
     */
    void createAssignmentInfosIfNecessary(String pref, String bookID, String assignmentId, String expectedJumpPageId);

    /**
     * Set the last read date from a specific assignment
     *
     * @param assignmentID id
     * @param date date
     */
    void setLastOpenDateByAssignment(String pref, String assignmentID, Long date);

    /**
     * Set the last read date from the assignments of a specific book Id
     *
     * @param assignmentMap assignmentMap
     */
    void setLastOpenDateByAssignments(HashMap<String, Long> assignmentMap, String pref);

    /**
     * Set the user's last viewed page from a specific assignment
     *
     * @param assignmentID assignmentID
     * @param bookID bookID
     * @param pageID pageId
     */
    void setLastOpenPageByAssignment(String pref, String bookID, String assignmentID, String pageID);

    /**
     * Get the infos of a specific assignment
     *
     * @param bookID bookID
     * @param assignmentID assignmentID
     * @return the assignment infos
     */
    Book getAssignmentInfos(String pref, String bookID, String assignmentID);

    /**
     * Add or refresh synced assignment infos
     *
     * @param infos infos to add or refresh in DB
     */
    void updateSyncedAssignmentInfos(String pref, UserContentInfos infos);

    /**
     *
     * Get which users have installed a specific book
     * @param bookId
     * @return List of the names of the users having this book installed
     */
    ArrayList<String> getUsersByInstalledBook(String bookId);

    //// **** PROJECT DB METHODS **** ////

    /**
     *
     *  Create project infos if necessary
     *
     * @param projectID
     * @param bookId
     */

    void createProjectInfosIfNecessary(String pref, String projectID, String bookId);

    /**
     *
     *  Create multiple projects infos if necessary
     *
     * @param projectBooks
     */


    void createProjectsInfosIfNecessary(String pref, ArrayList<Book> projectBooks);
    /**
     *
     * Update last open date
     *
     * @param projectId
     * @param date
     */

    void setLastOpenDateByProject(String pref, String projectId, Long date);

    /**
     *
     * Update last open date for a bunch of projects
     *
     * @param projectsInfosList
     */
    void setLastOpenDateByProjects(HashMap<String, Long> projectsInfosList, String pref);

    /**
     *
     * Update last open page by projectId
     *
     * @param projectID
     * @param bookID
     * @param pageID
     */
    void setLastOpenPageByProject(String pref, String projectID, String bookID, String pageID);

    /**
     * Get the infos of a specific project
     *  @param projectID
     */

    Book getProjectInfos(String pref, String projectID);

    /**
     * Favorite a specific project
     *
     * @param projectId
     * @param isFavorite
     */
    void setFavoriteByProject(String pref, String projectId, boolean isFavorite);


    /**
     * Stores an update id per book, so a newer update id can be compared with the saved one.
     */
    String getDontShowUpdateMessage(String pref, String bookId);

    /**
     * Records the update id the user chose not to see again for this book.
     */
    void setDontShowUpdateMessage(String pref, String bookId, String updateId);

    /**
     * Return the installed book
     *
     * @return
     */
    Book getInstalledBook(String pref, String bookId);

    /**
     *
     * @param bookId
     * @return true if the book is installed
     */
    boolean isBookInstalled(String pref, String bookId);

    /**
     * Return the date when a book was installed
     *
     * @param bookId
     * @return the installation date
     */
    Date getInstallationDate(String pref, String bookId);

}
