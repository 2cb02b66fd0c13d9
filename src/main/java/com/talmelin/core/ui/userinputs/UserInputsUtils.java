package com.talmelin.core.ui.userinputs;

import android.app.Activity;
import android.os.Bundle;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.userinputs.UserInputManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.reader.ReaderActivity;

/**
 * Opens the user inputs screen (view "userInputs") for a result: the picked UserInputItem comes
 * back in the "result_object" extra, and openBookWithUserInput opens the reader on it.
 */
public class UserInputsUtils {
    public static final int USER_INPUT_REQUEST_CODE = 4242;
    /**
     * Extra keys that UserInputsActivityGeneric reads back.
     */
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_TAB = "tab";

    /** bookId is the sharing id of a book or an assignment; null lists every book of the user. */
    private static void display(Activity activity, String bookId, String tab, int requestCode) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_BOOK_ID, bookId);
        extras.putString(EXTRA_TAB, tab);
        WorkflowManager.getInstance().displayViewWithResult(activity, "userInputs", extras, false, requestCode);
    }

    /**
     * Opens on the bookmarks tab; the other tabs stay reachable.
     */
    public static void displayUserInputsBookmark(Activity activity, String bookId, int requestCode) {
        display(activity, bookId, UserInputManager.TYPE_BOOKMARK, requestCode);
    }

    public static void displayUserInputsHighlight(Activity activity, String bookId, int requestCode) {
        display(activity, bookId, UserInputManager.TYPE_HIGHLIGHT, requestCode);
    }

    public static void displayUserInputsNote(Activity activity, String bookId, int requestCode) {
        display(activity, bookId, UserInputManager.TYPE_NOTE, requestCode);
    }

    /** Every kind of input of the book or assignment open in the reader. */
    public static void displayUserInputsForOpenBook(ReaderActivity activity, int requestCode) {
        // Starts on the all tab, with the inputs of the book or assignment that the reader shows.
        display(activity, ReaderEngine.getInstance().getSharingId(), UserInputsManager.kALL, requestCode);
    }

    /** Opens the reader on the input's page, on its highlight or note when it has one. */
    public static void openBookWithUserInput(Activity activity, UserInputItem item) {
        // A null item, meaning nothing was picked, does nothing.
        if (item == null) {
            return;
        }
        // Note first, then highlight, then bookmark; the first one set gives the position to open.
        UserInput input = item.getNote() != null ? item.getNote()
                : item.getHighlight() != null ? item.getHighlight() : item.getBookmark();
        boolean opened;
        if (input != null) {
            opened = ReaderEngine.getInstance().openBook(input);
        } else {
            // An item with none of the three opens at its page id. An assignment with the sharing
            // id is tried before a book.
            ReaderEngine.PagePosition position = new ReaderEngine.PagePosition(item.getPageId());
            Assignment assignment = ContentManager.getInstance().getAssignment(item.getSharingId());
            Book book = ContentManager.getInstance().getBookForSharingId(item.getSharingId());
            opened = assignment != null ? ReaderEngine.getInstance().openAssignment(assignment.getId(), position)
                    : book != null && ReaderEngine.getInstance().openBook(book.getId(), position);
        }
        // The reader is launched only when the open call succeeded.
        if (opened) {
            ReaderActivity.launch(activity);
        }
    }
}
