package com.talmelin.core.database.core;

import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;

import java.util.ArrayList;

/**
 * Notes, highlights, bookmarks and exercises follow the same pattern of saving one or many,
 * reading all, reading to-sync, and reading by book or by page.
 */
@DBInterface(category = "UserInputs")
public interface IDatabaseUserInputs {
    /////////////////////////////////////////////////////////////////////
    //                         NOTES DATABASE                          //
    /////////////////////////////////////////////////////////////////////

    /**
     * Save note in db or delete it if empty
     *
     * @param note, empty note to delete it
     */
    void saveNote(String pref, Note note);

    /**
     * Save notes in db or delete it if empty, used in Sync
     *
     * @param notes, empty note to delete it
     */
    void saveNotes(String pref, ArrayList<Note> notes);

    /**
     * Get all user's notes
     *
     * @return Arraylist of user's stored notes
     */
    ArrayList<Note> getNotesByUser(String pref);

    /**
     * Get all user's unsynced notes sorted by date
     *
     * @return Arraylist of user's stored notes
     */
    ArrayList<Note> getNotesByUserAndToSync(String pref);

    /**
     * Get user's note using noteId
     *
     * @param noteId id of the note
     * @return user's stored note
     */
    Note getNoteByUserAndId(String pref, String noteId);

    /**
     * Delete note, if it's not saved in the server yet, mark as deleted only
     *
     * @param noteId id of the note
     * @return true if the note was correctly delete, false if server error
     */
    boolean deleteNote(String pref, String noteId);

    /**
     * Get user's notes with bookId and pageId
     *
     * @param bookId id of the book
     * @param pageId id of the page
     * @return list of user's notes
     */
    ArrayList<Note> getNotesByUserPageAndContent(String pref, String bookId, String pageId);

    /**
     * Get all user's notes order by date
     *
     * @return Arraylist of user's stored notes
     */
    ArrayList<Note> getNotesByUserAndBook(String pref, String bookId);

    /**
     * Delete all user's notes
     *
     * @param book id of the book
     */
    void removeNotesByUserAndBook(String pref, String book);

    /**
     * delete all the notes
     */
    void deleteAllNotes();

    /////////////////////////////////////////////////////////////////////
    //                      HIGHLIGHTS DATABASE                        //
    /////////////////////////////////////////////////////////////////////

    /**
     * Save highlight in db
     *
     * @param highlight Highlight
     */
    void saveHighlight(String pref, Highlight highlight);

    /**
     * Save not unsynced highlights in db
     *
     * @param highlights Highlights
     */
    void saveHighlights(String pref, ArrayList<Highlight> highlights);

    /**
     * Get highlight by id and user
     *
     * @param highlightID id of the highlight
     * @return user's highlights
     */
    Highlight getHighlightByUserAndId(String pref, String highlightID);

    /**
     * Get highlights by user
     *
     * @return user's highlights
     */
    ArrayList<Highlight> getHighlightsByUser(String pref);

    /**
     * Get unsynced highlights, marked as deleted or created
     *
     * @return user's unsynced highlights
     */
    ArrayList<Highlight> getHighlightsByUserAndToSync(String userPref);

    /**
     * Get highlights by user, desc order by date
     *
     * @param bookId id of the book
     * @return list of user's highlights
     */
    ArrayList<Highlight> getHighlightsByUserAndBook(String pref, String bookId);

    /**
     * Get hightlights by user, filtered with book id and page id
     *
     * @param bookId id of the current book
     * @param pageId id of the current viewer
     * @return list of user's highlights
     */
    ArrayList<Highlight> getHighlightsByUserPageAndContent(String pref, String bookId, String pageId);

    /**
     * Delete highlight
     *
     * @param highlightId highlightId
     * @param toSync      put to delete is coming from a sync
     * @return success of operation
     */
    boolean deleteHighlight(String pref, String highlightId, boolean toSync);

    /**
     * delete all highlights
     */
    void deleteAllHighlights();

    /**
     * Delete a book highlights
     *
     * @param bookId book ID
     */
    void removeHighlightsByUserAndBook(String pref, String bookId);

    /////////////////////////////////////////////////////////////////////
    //                      BOOKMARKS DATABASE                         //
    /////////////////////////////////////////////////////////////////////

    /**
     * Save single bookmark
     *
     * @param bookmark Bookmark
     */
    void saveBookmark(String pref, Bookmark bookmark);


    /**
     * Save bookmarks
     *
     * @param bookmarks empty bookmarks to delete them
     */
    void saveBookmarks(String pref, ArrayList<Bookmark> bookmarks);

    /**
     * Get single bookmark by user and id
     *
     * @param bookmarkId id of bookmark
     * @return user's stored bookmark
     */
    Bookmark getBookmark(String pref, String bookmarkId);

    /**
     * Check if a page is bookmarked
     *
     * @param bookId book id containing the page
     * @param pageId page id of the bookmark
     * @return true if the page is bookmarked
     */
    boolean isPageBookmarked(String pref, String bookId, String pageId);

    /**
     * Returns every bookmark for the given pref.
     */
    ArrayList<Bookmark> getBookmarksByUser(String pref);

    /**
     * Returns the bookmarks for the pref that are still waiting to be synced.
     */
    ArrayList<Bookmark> getBookmarksByUserAndToSync(String pref);

    /**
     * Get user's bookmarks for a specific book
     *
     * @param bookId id of the book
     * @return list of user's bookmarks
     */
    ArrayList<Bookmark> getBookmarksByUserAndBook(String pref, String bookId);

    /**
     * Get user's bookmarks for a specific page the component is in
     *
     * @param bookId id of the book the component is in
     * @param pageId id of the module
     * @return list of user's bookmarks for this page
     */
    ArrayList<Bookmark> getBookmarksByUserPageAndContent(String pref, String bookId, String pageId);

    /**
     * Delete user's bookmark
     *
     * @param bookmark Bookmark
     * @return true if the bookmark was correctly delete, false if server error
     */
    boolean deleteBookmark(String pref, Bookmark bookmark);

    /**
     * Delete all user's bookmarks
     *
     * @param bookId id of the book
     */
    void removeBookmarksByUserAndBook(String pref, String bookId);

    /**
     * delete all the bookmarks
     */
    void deleteAllBookmarks();

    /**
     * delete all the user inputs
     */
    void deleteAllUserInputs();

    /**
     * Save an Exercise to db
     *
     * @param exercise Exercise
     */
    void saveExercise(String pref, Exercise exercise);

    /**
     * Save multiple Exercises to db
     *
     * @param exercises Exercises
     */
    void saveExercises(String pref, ArrayList<Exercise> exercises);

    /**
     * Fetch user's saved unsynced Exercises
     *
     * @return Arraylist of user's unsynced Exercise
     */
    ArrayList<Exercise> getExercicesByUserAndToSync(String pref);

    /**
     * Fetch user's saved Exercises
     *
     * @return Arraylist of user's stored Exercises
     */
    ArrayList<Exercise> getExercisesByUser(String pref);

    /**
     * Fetch user's saved Exercises for a specific book
     *
     * @param bookId bookId
     * @return Arraylist of user's stored Exercises
     */
    ArrayList<Exercise> getExercisesByUserAndBook(String pref, String bookId);

    /**
     * Fetch user's saved Exercises for a specific page and content
     *
     * @param bookId book id containing the page
     * @param pageId content id
     * @return Arraylist of user's stored Exercise
     */
    ArrayList<Exercise> getExercisesByUserPageAndContent(String pref, String bookId, String pageId);

    /**
     * Delete a user's Exercise
     *
     * @param exerciseId exerciseId
     */
    void deleteExercise(String pref, String exerciseId);

    /**
     * Delete a user's Exercise
     *
     * @param bookId bookId
     */
    void deleteExercisesByUserAndBook(String pref, String bookId);

    /**
     * delete all the userInputs concerning exercises
     */
    void deleteAllExercises();

    /**
     * Get Exercise count for a user
     */
    long countExercisesByUser(String pref);
}
