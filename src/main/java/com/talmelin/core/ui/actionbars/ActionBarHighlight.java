/*
 * Runs the contextual action bar shown for an existing highlight in a reader WebView.
 * onCreateActionMode builds the delete, color and note items, tints and translates them, and hides
 * color or note when the reader engine disables them. onActionItemClicked acts on
 * HighlightManager's current highlight: delete asks for confirmation before onDeleteConfirmed
 * runs, color opens a popup palette whose swatches call applyColor, and note posts an event and
 * finishes the mode. onDestroyActionMode clears the current highlight unless the note action kept
 * it, then notifies the WebView if it implements OnCloseActionMode.
 */
package com.talmelin.core.ui.actionbars;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.events.reader.NoteUIEvent;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.utils.ImageUtils;

import java.util.ArrayList;

public class ActionBarHighlight implements ActionMode.Callback
{

    /**
     * Must be an Activity, because the color item casts it to look up the menu view and inflate
     * the palette layout.
     */
    private Context context;
    private WebView webView;
    /**
     * Order matters: the n-th color fills the palette view whose id is "color" plus n, counting
     * from 1, and colors with no matching view are skipped.
     */
    private ArrayList<Integer> colors;
    /**
     * Reset to true in onDestroyActionMode, so each new action mode clears the highlight on close
     * unless the note action turns this off again.
     */
    private boolean clearHighlightOnDestroy;

    /**
     * Construct a new action mode callback for a specific highlight.
     */
    public ActionBarHighlight(Context context, WebView webView, ArrayList<Integer> colors)
    {
        this.context = context;
        this.webView = webView;
        this.colors = colors;
        this.clearHighlightOnDestroy = true;
    }

    /**
     * Delete the highlight when the deletion dialog is confirmed.
     */
    private void onDeleteConfirmed(Highlight selectedHighlight, ActionMode mode, DialogInterface dialog, int which)
    {
        // Other dialog buttons leave the highlight and the action mode as they are.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HighlightManager.getInstance().deleteHighlight(this.getWebView(), selectedHighlight.getId(), true);
            // Finishing runs onDestroyActionMode, which clears the current highlight because the
            // flag is still true.
            mode.finish();
        }
    }

    public ArrayList<Integer> getColors()
    {
        return colors;
    }

    public WebView getWebView()
    {
        return webView;
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.action_delete) {
            Highlight selectedHighlight = HighlightManager.getInstance().getCurrentHighlight();
            // With no current highlight, the click is still consumed but no dialog appears.
            if (selectedHighlight != null) {
                AskDialog.confirmDelete(context, (dialog, which) -> onDeleteConfirmed(selectedHighlight, mode, dialog, which));
            }
            return true;
        } else if (item.getItemId() == R.id.action_note) {

            // Clears any current note but leaves the current highlight in place for handlers of
            // CREATE_FROM_HIGHLIGHT.
            NoteManager.getInstance().setCurrentNote(null);
            EventsManager.getEventBus().post(new NoteUIEvent(NoteUIEvent.CREATE_FROM_HIGHLIGHT));

            // Don't clear highlight.
            clearHighlightOnDestroy = false;
            // The flag has to be set before this call, since finish runs onDestroyActionMode,
            // which reads it.
            mode.finish();
            return true;
        } else if (item.getItemId() == R.id.action_selectcolor) {
            // If the activity has no view with this id, showColorPalette gets null and returns
            // without a popup; the mode stays open either way.
            showColorPalette(((Activity) context).findViewById(R.id.action_selectcolor));
            return false;
        }

        return false;
    }

    // Called when the action mode is created; startActionMode() was called.
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Clearing first means the inflated items are not added on top of items the menu already
        // holds.
        menu.clear();
        // Inflate a menu resource providing context menu items.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.reader_highlight_menu, menu);

        int lowColor = ContextCompat.getColor(context, R.color.LowEmphasis);

        // Set color & title for items.
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem colorItem = menu.findItem(R.id.action_selectcolor);
        MenuItem noteItem = menu.findItem(R.id.action_note);
        // mutate() gives each icon its own drawable state, so the tint does not spread to other
        // uses of the same icon resource.
        deleteItem.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        colorItem.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        noteItem.getIcon().mutate().setColorFilter(lowColor, PorterDuff.Mode.MULTIPLY);
        deleteItem.setTitle(LocalizationManager.getInstance().translateString("GT_DELETE"));
        colorItem.setTitle(LocalizationManager.getInstance().translateString("GT_MENU_COLOR"));
        noteItem.setTitle(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_ADD_NOTE"));

        // Set visibility for items.
        if (!ReaderEngine.getInstance().isHighlightEnabled()) {
            colorItem.setVisible(false);
        }
        if (!ReaderEngine.getInstance().isNoteEnabled()) {
            noteItem.setVisible(false);
        }

        return true;
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Make sure to clear highlight.
        if (this.clearHighlightOnDestroy) {
            HighlightManager.getInstance().setCurrentHighlight(null);
        }
        // Runs after the check so the next action mode starts with the default of clearing.
        this.clearHighlightOnDestroy = true;
        NoteManager.getInstance().setCurrentNote(null);

        // Notify webview for action mode close, if possible.
        if (getWebView() instanceof OnCloseActionMode) {
            ((OnCloseActionMode) getWebView()).onCloseActionMode(this);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    /**
     * Show color palette for a specific highlight.
     */
    private void showColorPalette(View target)
    {
        // A null target means the menu item view was not found, so no popup is shown.
        if (target == null) {
            return;
        }
        Highlight selectedHighlight = HighlightManager.getInstance().getCurrentHighlight();
        if (selectedHighlight == null) {
            return;
        }
        int currentColor = selectedHighlight.getColor();

        PopupWindow popWindow = new PopupWindow(context);
        // Inflate the colors palette layout.
        View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.colors_palette, null);
        // Starts at 1 to match the ids color1, color2 and so on; with three colors the loop looks
        // up color1 to color3.
        int position = 1;

        for (int color : getColors()) {
            // Create a drawable and change its color.
            Drawable drawable = ImageUtils.createDrawable(getWebView().getContext(), R.drawable.ic_color_item, color);
            int id = context.getResources().getIdentifier("color" + position, "id", context.getPackageName());
            ImageView iv = layout.findViewById(id);
            if (iv != null) {
                // The swatch matching the highlight's current color is shrunk to three quarters of
                // its size to mark it.
                if (currentColor == color) {
                    iv.setScaleX(0.75f);
                    iv.setScaleY(0.75f);
                }
                iv.setImageDrawable(drawable);
                // The tag carries the color value that applyColor reads back on click.
                iv.setTag(color);
                iv.setOnClickListener(v -> applyColor(selectedHighlight, popWindow, v));
            }
            ++position;
        }
        // Set content view.
        popWindow.setContentView(layout);
        popWindow.setOutsideTouchable(true);

        popWindow.showAsDropDown(target, 0, 0);
        popWindow.setFocusable(true);
        popWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Apply clicked color on a specific highlight.
     */
    private void applyColor(Highlight selectedHighlight, PopupWindow popWindow, View view)
    {
        // The color comes from the clicked swatch's tag; the popup is dismissed but the action
        // mode stays open.
        HighlightManager.getInstance().setHighlightColor(getWebView(), selectedHighlight.getId(), (Integer) view.getTag(), true);
        popWindow.dismiss();
    }

}
