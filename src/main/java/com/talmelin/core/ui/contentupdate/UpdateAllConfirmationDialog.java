/*
 * Builds the confirmation dialog from its view binding and localizes its texts. Its two buttons
 * are wired straight to the hosting activity's updateAllCanceled and updateAllConfirmed handlers,
 * so the dialog itself keeps no state.
 */
package com.talmelin.core.ui.contentupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.talmelin.core.databinding.UpdateAllConfirmDialogBinding;
import com.talmelin.core.managers.LocalizationManager;

/**
 * Asks before updating every content at once; the buttons answer UpdatesActivityGeneric, which
 * shows the dialog.
 */
public class UpdateAllConfirmationDialog extends DialogFragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so the dialog
     * takes no arguments.
     */
    public UpdateAllConfirmationDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UpdateAllConfirmDialogBinding binding = UpdateAllConfirmDialogBinding.inflate(getActivity().getLayoutInflater());
        LocalizationManager.getInstance().localizeView(binding.getRoot());
        // This cast throws ClassCastException when the dialog is shown from an activity that is
        // not an UpdatesActivityGeneric.
        UpdatesActivityGeneric activity = (UpdatesActivityGeneric) getActivity();
        binding.cancel.setOnClickListener(activity::updateAllCanceled);
        binding.updateAll.setOnClickListener(activity::updateAllConfirmed);
        return new AlertDialog.Builder(getActivity()).setView(binding.getRoot()).create();
    }
}
