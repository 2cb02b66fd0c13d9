/*
 * Drives the note editor panel shown over the reader's current web view. It opens the panel in one
 * of three modes, freezes reader navigation while it is open, loads the current note or highlight
 * into the text field and color picker, and reports the outcome to an INoteResult listener. init
 * must run first to bind views and read the palette; open then captures the current web view,
 * registers keyboard and layout listeners, and calls initEditor. Color taps recolor the current
 * highlight at once, and cancel restores the color captured when the editor was loaded. close
 * undoes the navigation and chrome changes made by open.
 */
package com.talmelin.core.ui.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.keyboard.KeyboardVisibilityEvent;
import com.talmelin.core.utils.keyboard.Unregistrar;

import java.util.ArrayList;

public class NoteUIManager {

    /**
     * Created on the first getInstance call and reused afterward, so every field below keeps its
     * value from one opening of the panel to the next.
     */
    private static NoteUIManager sInstance;
    private ReaderActivity activity = null;

    /**
     * True from the end of open until close; onLayoutChanged reads it to detach its own listener
     * once the panel is closed.
     */
    private boolean open;
    private INoteResult noteResultListener;
    /**
     * Text the editor started with, compared against the field to decide whether Save appears; it
     * is the empty string when there is no current note.
     */
    private String originalText;

    private View rootView;
    private GtWebView webView;
    private GtButton cancelButton;
    private GtButton saveButton;
    private ImageView locationIcon;
    private ImageView deleteIcon;
    private EditText noteEditText;
    private LinearLayout colorPicker;
    private Unregistrar keyboardUnregistrar;

    /**
     * Palette read from HighlightManager in init; the color at 1-based position i belongs to the
     * picker view whose id name is "color_i".
     */
    private ArrayList<Integer> colors;
    /**
     * Color currently marked in the picker; while it is still null, setCurrentColor skips
     * unmarking a previous swatch.
     */
    private Integer selectedColor = null;
    /**
     * Color of the note or highlight when the editor was loaded; cancel puts it back on the
     * highlight, and the Save check compares against it.
     */
    private int currentColor;

    private Note currentNote;
    private UserInput currentUserInput;
    // 1 = create, 2 = create from highlight, 3 = update
    private int operationType;
    /**
     * Kept in a field so removeOnLayoutChangeListener receives the same object that was added;
     * each evaluation of a method reference creates a new object, which would not match.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = this::onLayoutChanged;

    /**
     * Each callback fires after the matching action has run; nothing in this class calls close, so
     * hiding the panel is left to the listener.
     */
    public interface INoteResult {
        void onCreate();
        void onUpdate();
        void onDelete();
        void onCreateFromHighlight();
        void onCancel();
    }

    private void onCancelClick(View view) { cancel(); }
    private void onDeleteClick(View view) {
        // The note is deleted only from the dialog callback, and only when the positive button was
        // pressed.
        AskDialog.confirmDelete(activity, (dialog, which) -> onDeleteConfirmed(view, dialog, which));
    }
    private void onSaveClick(View view) {
        view.clearFocus();
        // Cleared before saving, so getCurrentUserInput returns null once a save has started.
        currentUserInput = null;
        save();
    }
    private void onLocationClick(View view) {
        view.clearFocus();
        goToTarget();
    }

    private void setEditorMinHeight() {
        setEditorHeight(activity.getResources().getDimensionPixelSize(R.dimen.note_ui_min));
    }

    private void unregisterKeyboardListener() {
        if (keyboardUnregistrar != null)
            keyboardUnregistrar.unregister();
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static NoteUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new NoteUIManager();
        }

        return sInstance;
    }

    /**
     * Any change in width or height re-renders the page content and then scrolls back to the note
     * or highlight. For example, left 0→10 with right 100→110 keeps the width at 100, so a pure
     * move reloads nothing.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean widthChanged  = (right - left) != (oldRight - oldLeft);
        boolean heightChanged = (bottom - top) != (oldBottom - oldTop);

        if (widthChanged || heightChanged) {
            webView.updateContent(this::goToTarget);
        }

        // close does not detach this listener, so it removes itself at the first layout pass that
        // happens after the panel has closed.
        if (!isOpen()) {
            removeLayoutListener();
        }
    }

    private void removeLayoutListener() {
        webView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Any other dialog button leaves the note and the editor untouched.
     */
    private void onDeleteConfirmed(View view, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NoteManager.getInstance().deleteNote(webView, getCurrentNote());
            currentUserInput = null;
            view.clearFocus();
            hideKeyboard();
            if (noteResultListener != null) noteResultListener.onDelete();
        }
    }

    /**
     * The unregistrar is kept so the listener can be removed when the keyboard hides.
     */
    private void registerKeyboardListener() {
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(activity,
                isOpen -> onKeyboardVisibilityChanged(isOpen));
    }

    private void setEditorMaxHeight() {
        setEditorHeight(activity.getResources().getDimensionPixelSize(R.dimen.note_ui_max));
    }

    /**
     * Walks the palette in order and tints the matching slot. The third color, for example, goes
     * to the view named color_3. The color is stored as the view's tag so onColorClick can read it
     * back, and mutate gives each slot its own drawable state, so a filter set on one swatch does
     * not spread to the others.
     */
    private void setupColorPicker() {
        int colorIndex = 1;
        for (Integer colorInt : getColors()) {
            int imageResourceId = activity.getResources().getIdentifier(
                    "color_" + colorIndex,
                    "id",
                    activity.getPackageName()
            );
            ImageView imageView = colorPicker.findViewById(imageResourceId);
            imageView.setImageResource(R.drawable.ic_color_item);
            imageView.getDrawable().mutate().setColorFilter(
                    new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
            );
            imageView.setTag(colorInt);
            imageView.setOnClickListener(this::onColorClick);
            colorIndex++;
        }
    }

    private void bindViews() {
        cancelButton = rootView.findViewById(R.id.cancel);
        saveButton = rootView.findViewById(R.id.save);
        locationIcon = rootView.findViewById(R.id.location);
        deleteIcon = rootView.findViewById(R.id.delete);
        noteEditText = rootView.findViewById(R.id.note_text);
        colorPicker = rootView.findViewById(R.id.color_picker);

        cancelButton.setText(StringUtils.getString("GT_NOTE_CANCEL"));
        saveButton.setText(StringUtils.getString("GT_NOTE_SAVE"));
        noteEditText.setHint(StringUtils.getString("GT_NOTE_TEXT_DEFAULT"));

        // Only afterTextChanged is used, so the Save button is re-checked after every edit.
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonVisibility();
            }
        });

        cancelButton.setOnClickListener(this::onCancelClick);
        deleteIcon.setOnClickListener(this::onDeleteClick);
        saveButton.setOnClickListener(this::onSaveClick);
        locationIcon.setOnClickListener(this::onLocationClick);

        // mutate keeps this tint from changing other users of the same drawable resource.
        deleteIcon.getDrawable().mutate().setTint(
                ContextCompat.getColor(activity, R.color.LowEmphasis)
        );
        locationIcon.getDrawable().mutate().setTint(
                ContextCompat.getColor(activity, R.color.LowEmphasis)
        );

        setupColorPicker();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Wide portrait screens also count as landscape. A portrait screen 600dp wide returns true;
     * one 400dp wide returns false.
     */
    private boolean isLandscape() {
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || configuration.screenWidthDp > 450;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    /**
     * Save shows only when the color or the text differs from the loaded values and the field is
     * not empty. Clearing all of a note's text changes it, yet still hides Save.
     */
    private void updateSaveButtonVisibility() {
        boolean hasChanges = currentColor != selectedColor.intValue() || !originalText.equals(noteEditText.getText().toString());
        boolean hasText = !noteEditText.getText().toString().isEmpty();
        saveButton.setVisibility((hasChanges && hasText) ? View.VISIBLE : View.GONE);
    }

    /**
     * A shown keyboard shrinks the panel to its minimum height. A hidden keyboard restores the
     * maximum height, re-renders, scrolls back and unregisters, so the listener covers one
     * show/hide cycle until the next open registers it again.
     */
    private void onKeyboardVisibilityChanged(boolean isOpen) {
        if (isOpen) {
            setEditorMinHeight();
        } else {
            setEditorMaxHeight();
            webView.updateContent(this::goToTarget);
            unregisterKeyboardListener();
        }
    }

    /**
     * The tapped color is applied to the current highlight on the page right away, before any
     * save; cancel reverts it using currentColor.
     */
    private void onColorClick(View view) {
        Integer color = (Integer) view.getTag();
        HighlightManager.getInstance().setHighlightColor(webView,
                HighlightManager.getInstance().getCurrentHighlight().getId(), color, false);
        setCurrentColor(color);
        updateSaveButtonVisibility();
    }

    /**
     * Unmarks the previous swatch, then marks the new one; a color that is not in the palette is
     * still stored, but no swatch gets marked.
     */
    public void setCurrentColor(Integer newColor) {
        updateColorSelection(selectedColor, false);
        selectedColor = newColor;
        updateColorSelection(newColor, true);
    }

    /**
     * Maps a color back to its picker slot by its palette position, returning null when the color
     * is not in the palette.
     */
    private ImageView findColorView(Integer color) {
        int index = 1;
        for (Integer col : getColors()) {
            if (col.equals(color)) {
                int viewId = activity.getResources().getIdentifier(
                        "color_" + index,
                        "id",
                        activity.getPackageName()
                );
                return colorPicker.findViewById(viewId);
            }
            index++;
        }
        return null;
    }

    private void updateColorSelection(Integer color, boolean isSelected) {
        if (color == null) return;
        ImageView view = findColorView(color);
        if (view != null) {
            int resource = isSelected ? R.drawable.ic_color_item_selected : R.drawable.ic_color_item;
            view.setImageResource(resource);
            view.getDrawable().mutate().setColorFilter(
                    new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }


    /**
     * Resizes the whole panel root, not just the text field.
     */
    private void setEditorHeight(int height) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = height;
        rootView.setLayoutParams(params);
    }

    /**
     * setCurrentNote runs before updateSaveButtonVisibility so that originalText and selectedColor
     * are filled in first. Update mode (3) never calls showKeyboard here.
     */
    private void initEditor() {
        setEditorMaxHeight();
        setCurrentNote(NoteManager.getInstance().getCurrentNote());
        goToTarget();
        noteEditText.requestFocus();
        if (operationType != 3) {
            showKeyboard();
        }
        updateSaveButtonVisibility();
    }

    private void addLayoutListener() {
        webView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Restores the highlight's loaded color and hides the keyboard, but leaves the panel visible;
     * the listener's onCancel decides what follows.
     */
    public void cancel() {
        if (HighlightManager.getInstance().getCurrentHighlight() != null) {
            HighlightManager.getInstance().setHighlightColor(webView,
                    HighlightManager.getInstance().getCurrentHighlight().getId(), currentColor, false);
        }
        currentUserInput = null;
        hideKeyboard();
        if (noteResultListener != null) noteResultListener.onCancel();
    }

    /**
     * Reverses open: shows the top bar, turns helpers and sidebar back on, unlocks selection and
     * re-enables paging and URL-loading override.
     */
    public void close() {
        open = false;
        rootView.setVisibility(View.GONE);
        activity.showTopBar();
        NavigationHelpers.getInstance().enableHelpers();
        activity.getReaderNavigation().getCurrentWebView().lockSelection(false);
        activity.enableSidebar(true);
        activity.getReaderNavigation().setPagingEnabled(true);
        ReaderEngine.getInstance().enableOverrideUrlLoading(true);
    }

    public void createNote() {
        currentUserInput = HighlightManager.getInstance().getCurrentHighlight();
        // Operation codes used by save to pick a callback: 1 create, 2 create from highlight, 3
        // update.
        operationType = 1;
        open();
    }

    public void createNoteFromHighlight() {
        currentUserInput = HighlightManager.getInstance().getCurrentHighlight();
        operationType = 2;
        open();
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public Note getCurrentNote() {
        return currentNote;
    }

    public UserInput getCurrentUserInput() {
        return currentUserInput;
    }

    public EditText getEditTextView() {
        return noteEditText;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The current note's id takes precedence over the current highlight's; when neither exists,
     * nothing scrolls.
     */
    public void goToTarget() {
        if (NoteManager.getInstance().getCurrentNote() == null) {
            if (HighlightManager.getInstance().getCurrentHighlight() == null) {
                return;
            }
            webView.scrollToHighlight(HighlightManager.getInstance().getCurrentHighlight().getId());
        } else {
            webView.scrollToHighlight(NoteManager.getInstance().getCurrentNote().getId());
        }
    }

    /**
     * Must run before open. Views are bound and the palette is read only here, so a palette that
     * changes later is not reflected in the picker.
     */
    public void init(ReaderActivity activity, View rootView, INoteResult noteResultListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.noteResultListener = noteResultListener;
        colors = HighlightManager.getInstance().getColors();
        open = false;
        bindViews();
        LocalizationManager.getInstance().localizeView(this.rootView);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The web view is captured here, and every method that uses webView depends on open having run
     * first. Reader input is frozen before the panel shows, and open is set true before initEditor
     * loads the note.
     */
    public void open() {
        webView = activity.getReaderNavigation().getCurrentWebView();
        activity.ttsClosePlayer(true);
        ReaderEngine.getInstance().enableOverrideUrlLoading(false);
        activity.getSupportActionBar().hide();
        NavigationHelpers.getInstance().disableHelpers();
        activity.enableSidebar(false);
        activity.getReaderNavigation().setPagingEnabled(false);
        activity.getReaderNavigation().getCurrentWebView().lockSelection(true);
        registerKeyboardListener();
        addLayoutListener();
        rootView.setVisibility(View.VISIBLE);
        open = true;
        initEditor();
    }

    /**
     * Wide layouts align the picker to the right and narrow ones to the left; nothing happens
     * while the panel is closed.
     */
    public void orientationChanged() {
        if (isOpen()) {
            colorPicker.setGravity(isLandscape() ? Gravity.RIGHT : Gravity.LEFT);
        }
    }

    /**
     * With no current note, a new one is added carrying only the text. An existing note takes the
     * text and the selected color and is then updated. The callback is chosen by operationType,
     * and any value other than 1–3 triggers none.
     */
    public void save() {
        Editable editable = getEditTextView().getText();
        Note currentNote = getCurrentNote();
        if (currentNote == null) {
            NoteManager.getInstance().addNote(webView,
                    (editable.length() > 0) ? editable.toString() : "");
        } else {
            currentNote.setText((editable.length() > 0) ? editable.toString() : "");
            currentNote.setColor(selectedColor);
            NoteManager.getInstance().updateNote(currentNote);
        }
        hideKeyboard();
        if (noteResultListener != null) {
            switch (operationType) {
                case 1:
                    noteResultListener.onCreate();
                    break;
                case 2:
                    noteResultListener.onCreateFromHighlight();
                    break;
                case 3:
                    noteResultListener.onUpdate();
                    break;
            }
        }
    }

    public void setCurrentNote(Note currentNote) {
        this.currentNote = currentNote;
        if (currentNote == null) {
            originalText = "";
            deleteIcon.setVisibility(View.GONE);
        } else {
            originalText = currentNote.getText();
            deleteIcon.setVisibility(View.VISIBLE);
        }
        // The color comes from NoteManager's current note rather than the parameter, falling back
        // to the current highlight's color when there is no such note.
        currentColor = (NoteManager.getInstance().getCurrentNote() != null) ?
                NoteManager.getInstance().getCurrentNote().getColor() :
                HighlightManager.getInstance().getCurrentHighlight().getColor();
        setCurrentColor(currentColor);
        getEditTextView().setText(originalText);
    }

    public void updateNote() {
        currentUserInput = NoteManager.getInstance().getCurrentNote();
        operationType = 3;
        open();
    }

}
