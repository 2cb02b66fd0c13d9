/*
 * Keeps the single text-selection action mode shown over a reader WebView, along with its
 * callback, the selected text and an equation-selection flag. startActionMode or
 * startActionModeFromHighlight opens a mode through the hosting BaseActivity and disables the
 * WebView's long-click. onCloseActionMode must be called when the mode closes, to clear the
 * callback and mode and re-enable long-click.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.webkit.WebView;

import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.actionbars.ActionBarHighlight;
import com.talmelin.core.ui.actionbars.ActionBarSelection;

import java.util.ArrayList;

public class ReaderActionModeManager {
    private static final ReaderActionModeManager instance = new ReaderActionModeManager();
    /**
     * Stays set until onCloseActionMode. While it is non-null, startActionMode reuses it rather
     * than creating a selection bar, and isHighlightActionBarDisplayed reads its type.
     */
    private ActionMode.Callback callback;
    private ActionMode actionMode;
    private WebView view;
    private String currentSelection;
    private boolean equationSelected = false;

    public static ReaderActionModeManager getInstance() {
        return instance;
    }


    /**
     * Finishes the mode only while a callback is set. The stored fields are not cleared here.
     */
    public void finishActionMode() {
        if (callback != null) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public String getCurrentSelection() {
        return currentSelection;
    }

    public boolean getEquationSelected() {
        return this.equationSelected;
    }

    public WebView getView() {
        return view;
    }

    public boolean isHighlightActionBarDisplayed() {
        return callback != null && callback instanceof ActionBarHighlight;
    }

    /**
     * Stores the view it is given, replacing any previously stored view.
     */
    public void onCloseActionMode(WebView view) {
        this.view = view;
        callback = null;
        actionMode = null;
        view.setLongClickable(true);
    }

    public void setCurrentSelection(String currentSelection) {
        this.currentSelection = currentSelection;
    }

    public void setEquationSelected(boolean equationSelected) {
        this.equationSelected = equationSelected;
    }

    /**
     * Returns null without touching any state while text-to-speech is speaking. The view's Context
     * must be a BaseActivity, or the cast fails. API 23 and later request a primary mode
     * explicitly.
     */
    public ActionMode startActionMode(WebView view) {

        if (!TtsManager.getInstance().isSpeaking()) {
            this.view = view;
            this.view.setLongClickable(false);
            if (this.callback == null) {
                this.callback = new ActionBarSelection(this.view.getContext(), this.view);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionMode = ((BaseActivity) this.view.getContext()).startActionMode(callback, ActionMode.TYPE_PRIMARY);
            }
            else {
                actionMode = ((BaseActivity) this.view.getContext()).startActionMode(callback);
            }
            return actionMode;
        }
        return null;
    }

    /**
     * Returns the existing mode if a highlight bar is already shown. Otherwise it replaces any
     * callback with a new highlight bar for the given ids. Unlike startActionMode, it ignores
     * text-to-speech state.
     */
    public ActionMode startActionModeFromHighlight(Activity activity, WebView view, ArrayList<Integer> ids) {
        if (isHighlightActionBarDisplayed()) {
            return actionMode;
        }
        this.view = view;
        this.view.setLongClickable(false);
        this.callback = new ActionBarHighlight(activity, view, ids);
        this.view.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionMode = ((BaseActivity) this.view.getContext()).startActionMode(this.callback, ActionMode.TYPE_PRIMARY);
        } else {
            actionMode = ((BaseActivity) this.view.getContext()).startActionMode(this.callback);
        }
        return actionMode;
    }
}
