package com.talmelin.core.ui.actionbars;

import android.view.ActionMode;

/**
 * Told when a reader action mode (selection or highlight bar) closes.
 */
public interface OnCloseActionMode {
    /**
     * The callback tells which action mode was closed.
     */
    void onCloseActionMode(ActionMode.Callback callback);
}
