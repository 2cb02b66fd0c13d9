/*
 * Runs the contextual action bar for a text selection in the reader WebView. onCreateActionMode
 * refuses to start while an equation is selected; otherwise it stores the mode, builds the copy,
 * speak, highlight, note and definition items, tints and translates them, and hides items disabled
 * by app config or the reader engine. Copy and speak fetch the selection from the page's
 * getCurrentSelection() through evaluateJavascript and finish the mode in their callbacks.
 * Highlight finishes the mode after the click, note finishes it directly, and definition keeps it
 * open. onDestroyActionMode clears the current highlight and note, drops WebView focus and
 * notifies the view if it implements OnCloseActionMode.
 */
package com.talmelin.core.ui.actionbars;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.talmelin.core.R;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.dictionary.DictionaryDialog;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.events.reader.NoteUIEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.ui.reader.ContentSelection;

public class ActionBarSelection implements ActionMode.Callback
{

    private static String logTag = "ActionBarSelection";
    MenuItem speakItem;
    private Context context;
    private WebView webView;
    /**
     * Set in onCreateActionMode and used by the JavaScript callbacks and the note action to finish
     * the bar; it stays null if creation was refused for an equation.
     */
    private ActionMode actionMode;
    private int fontColor;

    /**
     * Construct this callback.
     */
    public ActionBarSelection(Context context, WebView webView)
    {
        this.context = context;
        this.webView = webView;
        fontColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
    }

    /**
     * Speak the selection read from its json representation.
     */
    private void speakSelection2(String json)
    {
        Gson gson = new Gson();
        // evaluateJavascript hands back the script result as JSON, which is parsed into a
        // ContentSelection whose text and start offset go to the synthesizer.
        ContentSelection selection = gson.fromJson(json, ContentSelection.class);
        Log.d("TTS", selection.getText());
        // An analytics listen event is posted before speaking starts.
        EventsManager.getEventBus().post(new AnalyticsEventListen());
        TtsManager.getInstance().speakSelection(selection.getText(), selection.start);
        // The mode is finished here instead of in onActionItemClicked, because this runs later,
        // when the script result arrives.
        actionMode.finish();
    }

    /**
     * Copy the selection read from its json representation to the clipboard.
     */
    private void copySelection(String json)
    {
        ContentSelection selection = new Gson().fromJson(json, ContentSelection.class);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the plain selection text under the label "selection".
        clipboard.setPrimaryClip(ClipData.newPlainText("selection", selection.getText()));
        actionMode.finish();
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        Log.i(logTag, "onActionItemClicked " + item.getTitle());
        // Flag indicating if we need to finish the action mode.
        boolean finishMode = true;

        if (item.getItemId() == R.id.action_copy) {
            // The selection is fetched asynchronously; the mode is finished in the callback.
            finishMode = false;
            webView.evaluateJavascript("(function(){ return getCurrentSelection(); })()", value -> copySelection(value));
        } else if (item.getItemId() == R.id.action_speak) {
            // If speech is already playing, nothing is fetched and the bar stays open, since the
            // mode is not finished on this path either.
            finishMode = false;

            if (!TtsManager.getInstance().isSpeaking()) {
                // Set the context for the synthesizer.
                TtsManager.getInstance().setWebView(webView);
                webView.evaluateJavascript("(function(){ return getCurrentSelection(); })()", value -> speakSelection2(value));
            }

        } else if (item.getItemId() == R.id.action_highlight) {
            // Create a new highlight.
            HighlightManager.getInstance().addHighlight(this.webView);
        } else if (item.getItemId() == R.id.action_note) {
            // Remove current highlight before.
            HighlightManager.getInstance().setCurrentHighlight(null);
            NoteManager.getInstance().setCurrentNote(null);
            // Create a new note.
            EventsManager.getEventBus().post(new NoteUIEvent(NoteUIEvent.CREATE));
            // finishMode is cleared after this call so the mode is not finished a second time
            // below.
            actionMode.finish();
            finishMode = false;
        } else if (item.getItemId() == R.id.action_definition) {
            // Display current definition.
            DictionaryDialog d = new DictionaryDialog(context);
            // The dialog opens over the bar, and the selection stays active.
            d.show();

            // Keep action bar opened.
            finishMode = false;
        } else {
            // Unknown items leave the bar open.
            finishMode = false;
        }

        // The null check covers the case where onCreateActionMode returned early without storing a
        // mode.
        if (finishMode && actionMode != null) {
            actionMode.finish();
        }

        // Returns false for every item, whether or not it was handled.
        return false;
    }

    // Called when the action mode is created; startActionMode() was called.
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        Log.i(logTag, "onCreateActionMode");

        // No selection action mode while an equation is selected.
        if (ReaderActionModeManager.getInstance().getEquationSelected()) {
            // Returning false cancels the action mode, so no selection bar appears and actionMode
            // keeps its previous value.
            return false;
        }

        actionMode = mode;
        // Clearing first means the inflated items are not added on top of items the menu already
        // holds.
        menu.clear();

        // Inflate a menu resource providing context menu items.
        MenuInflater inflater = mode.getMenuInflater();

        inflater.inflate(R.menu.reader_selection_menu, menu);

        // Get items.
        MenuItem itemCopy = menu.findItem(R.id.action_copy);
        MenuItem itemSpeak = menu.findItem(R.id.action_speak);
        this.speakItem = itemSpeak;
        MenuItem itemHighlight = menu.findItem(R.id.action_highlight);
        MenuItem itemNote = menu.findItem(R.id.action_note);
        MenuItem itemDefinition = menu.findItem(R.id.action_definition);

        // Set color and title for items.
        int lowColor = ContextCompat.getColor(context, R.color.LowEmphasis);
        // mutate() keeps the tint from spreading to other uses of the same icon drawables.
        itemCopy.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        itemSpeak.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        itemHighlight.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        itemNote.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        itemDefinition.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        itemHighlight.setTitle(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_ADD_HIGHLIGHT"));
        itemNote.setTitle(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_ADD_NOTE"));
        itemSpeak.setTitle(LocalizationManager.getInstance().translateString("GT_MENU_LISTEN"));
        itemDefinition.setTitle(LocalizationManager.getInstance().translateString("GT_MENU_DEFINITION"));

        // Determine items visibility regarding configuration.
        if (!ConfigManager.getInstance().getConfigApp().screens.reader.features.textcopy.getValue()) {
            itemCopy.setVisible(false);
        }
        if (!ConfigManager.getInstance().getConfigApp().screens.reader.features.tts.getValue()) {
            itemSpeak.setVisible(false);
        }
        if (!ReaderEngine.getInstance().isHighlightEnabled()) {
            itemHighlight.setVisible(false);
        }
        if (!ReaderEngine.getInstance().isNoteEnabled()) {
            itemNote.setVisible(false);
        }
        if (!ConfigManager.getInstance().getConfigApp().features.dictionary.getValue()) {
            itemDefinition.setVisible(false);
        }
        return true;
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        Log.i(logTag, "onDestroyActionMode");

        // Unlike the highlight bar, this clears the current highlight unconditionally whenever the
        // selection bar closes.
        HighlightManager.getInstance().setCurrentHighlight(null);
        NoteManager.getInstance().setCurrentNote(null);
        // Dropping focus lets the WebView release its current text selection state.
        this.webView.clearFocus();

        // Notify webview for action mode close, if possible.
        if (this.webView instanceof OnCloseActionMode) {
            ((OnCloseActionMode) this.webView).onCloseActionMode(this);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        Log.i(logTag, "onPrepareActionMode");
        // Returning false tells the framework the menu was not changed.
        return false;
    }

}
