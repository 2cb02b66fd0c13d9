/*
 * Builds its layout in code: a padded header of four text rows, with three tappable count rows
 * below it. setData looks the assignment up by id, fills the header and hides the empty parts. It
 * then counts the current user's notes, highlights and bookmarks for that id and disables the rows
 * that have none. A tap passes the stored id to the listener, and an installation end event reruns
 * setData with the last id.
 */
package com.talmelin.core.ui.assignmentdetails;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.ui.userinputs.OnUserInputsInteractionListener;
import com.talmelin.core.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Details of one assignment: a header (title, author, description, instructions) and one row per
 * kind of user input made in it, with its count; a tap on a row opens those inputs.
 */
public class AssignmentDetailItemView extends LinearLayout {
    private OnUserInputsInteractionListener listener;
    private String assignmentId;
    /**
     * The views are created once in the constructor; setData only changes their text, visibility
     * and enabled state.
     */
    private final TextView title, author, description, instructions, notes, highlights, bookmarks;

    public AssignmentDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setId(R.id.ad_header_layout);
        header.setOrientation(VERTICAL);
        // 16 dp converted to pixels, e.g. 32 px at density 2; the header's top padding is four
        // times that, 128 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding * 4, padding, padding);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        title = addText(header, 22);
        author = addText(header, 14);
        description = addText(header, 14);
        instructions = addText(header, 14);
        notes = addText(this, 16);
        highlights = addText(this, 16);
        bookmarks = addText(this, 16);
        // Only the count rows get padding on all sides, while the header rows rely on the header's
        // padding.
        for (TextView row : new TextView[]{notes, highlights, bookmarks}) {
            row.setPadding(padding, padding, padding, padding);
        }
        // Taps do nothing without a listener, and before setData they pass a null id.
        notes.setOnClickListener(v -> { if (listener != null) listener.onUserInputsNoteClick(assignmentId); });
        highlights.setOnClickListener(v -> { if (listener != null) listener.onUserInputsHighlightClick(assignmentId); });
        bookmarks.setOnClickListener(v -> { if (listener != null) listener.onUserInputsBookmarkClick(assignmentId); });
    }

    private TextView addText(LinearLayout parent, int size) {
        TextView view = new TextView(getContext());
        view.setTextSize(size);
        parent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setOnUserInputsListener(OnUserInputsInteractionListener listener) {
        this.listener = listener;
    }

    public void setData(String assignmentId) {
        this.assignmentId = assignmentId;
        Assignment assignment = ContentManager.getInstance().getAssignment(assignmentId);
        // An unknown id is still kept for later refreshes, but the views keep whatever they showed
        // before.
        if (assignment == null) {
            return;
        }
        title.setText(assignment.getHtmlTitle());
        show(author, assignment.getAuthor());
        show(description, assignment.getDescription());
        show(instructions, assignment.getInstructions());
        String user = UsersManager.getInstance().getUserId();
        // The assignment id is passed as the book argument of each load, and the list size becomes
        // the count.
        showCount(notes, "GT_USER_INPUTS_NOTES_COUNT", NoteManager.getInstance().loadByUserAndBook(user, assignmentId).size());
        showCount(highlights, "GT_USER_INPUTS_HIGHLIGHTS_COUNT", HighlightManager.getInstance().loadByUserAndBook(user, assignmentId).size());
        showCount(bookmarks, "GT_USER_INPUTS_BOOKMARKS_COUNT", BookmarkManager.getInstance().loadByUserAndBook(user, assignmentId).size());
    }

    private static void show(TextView view, String text) {
        // Null or empty text hides the row.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    private static void showCount(TextView view, String key, int count) {
        // The translated string is used as a format pattern, with the count as its only argument.
        view.setText(String.format(StringUtils.getString(key), count));
        // A row with zero inputs is disabled, so a tap on it does not reach the click listener.
        view.setEnabled(count > 0);
    }

    /** The module of the assignment was installed again: refresh. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InstallationEndEvent event) {
        // Until setData has given an id, there is nothing to reload.
        if (assignmentId != null) {
            setData(assignmentId);
        }
    }
}
