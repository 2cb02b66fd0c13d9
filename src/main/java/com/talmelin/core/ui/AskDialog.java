/*
 * Builds Android AlertDialogs with localized button labels from StringUtils and shows them at
 * once. Each method returns the dialog already shown, so the caller can dismiss it.
 */
package com.talmelin.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talmelin.core.utils.StringUtils;

/**
 * Plain system dialogs: a yes/no question, a delete confirmation and an information box.
 */
public class AskDialog {

    /** The listener hears BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no. */
    public static AlertDialog askYesNo(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by its which argument. Back or
        // outside taps, if the dialog is cancelable, call it with neither.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringUtils.getString("GT_YES"), listener)
                .setNegativeButton(StringUtils.getString("GT_NO"), listener)
                .show();
    }

    public static AlertDialog confirmDelete(Context context, DialogInterface.OnClickListener listener) {
        // The dialog has no title; the message is the localized delete label followed by " ?". The
        // listener hears BUTTON_POSITIVE for delete and BUTTON_NEGATIVE for cancel.
        return new AlertDialog.Builder(context)
                .setMessage(StringUtils.getString("GT_DELETE") + " ?")
                .setPositiveButton(StringUtils.getString("GT_DELETE"), listener)
                .setNegativeButton(StringUtils.getString("GT_CANCEL"), listener)
                .show();
    }

    /**
     * The only button just dismisses, so no caller code runs when the box closes.
     */
    public static AlertDialog informationBox(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringUtils.getString("GT_OK"), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
