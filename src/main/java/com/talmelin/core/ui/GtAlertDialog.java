/*
 * Builds a dialog fragment from fields that chained setters fill, with each setter returning the
 * same instance. Nothing reaches the views until onCreateDialog runs. It inflates the binding,
 * passes every text through the localization manager and hides blank texts and unused buttons. It
 * then wraps the inflated root in an androidx AlertDialog. A button calls the caller's listener
 * with the dialog and the clicked view, or dismisses the dialog when no listener was given.
 */
package com.talmelin.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.talmelin.core.databinding.GtAlertDialogBinding;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.utils.StringUtils;

/**
 * The app's alert dialog, built by chained setters. Texts starting with "@" are translation keys.
 * A button style is 0 for a text button, 1 for an outlined one and 2 for a filled one; a button
 * without a label is not shown.
 */
public class GtAlertDialog extends DialogFragment {

    public interface OnClickListener {
        void onClick(GtAlertDialog dialog, View view);
    }

    /**
     * All texts stay null until set, and a null or blank value hides its view when the dialog is
     * built.
     */
    private String title, message, message2, check, info;
    private boolean message2Visible;
    private String positiveLabel, negativeLabel;
    private OnClickListener positiveListener, negativeListener;
    private int positiveStyle, negativeStyle;
    private GtAlertDialogBinding binding;

    /**
     * Every shown title, message, check label, info text and button label goes through here before
     * display.
     */
    private static String text(String value) {
        return LocalizationManager.getInstance().getString(value);
    }

    public GtAlertDialog setTitle(String title) { this.title = title; return this; }

    public GtAlertDialog setMessage(String message) { this.message = message; return this; }

    /**
     * The second message appears only when visible is true and its text is not blank.
     */
    public GtAlertDialog setMessage2(String message2, boolean visible) { this.message2 = message2; this.message2Visible = visible; return this; }

    /** Adds a check box with this label; read its state with isChecked. */
    public GtAlertDialog setCheck(String label) { this.check = label; return this; }

    public GtAlertDialog setInfo(String info) { this.info = info; return this; }

    public GtAlertDialog setPositiveButton(String label, OnClickListener listener) { positiveLabel = label; positiveListener = listener; return this; }

    public GtAlertDialog setNegativeButton(String label, OnClickListener listener) { negativeLabel = label; negativeListener = listener; return this; }

    public GtAlertDialog setPositiveButtonStyle(int style) { positiveStyle = style; return this; }

    public GtAlertDialog setNegativeButtonStyle(int style) { negativeStyle = style; return this; }

    /**
     * False until onCreateDialog has inflated the binding; after that it reads the check box of
     * the most recently built dialog.
     */
    public boolean isChecked() {
        return binding != null && binding.checkBox.isChecked();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The setters only fill fields, so a value set after the dialog is built does not change
        // what it shows.
        binding = GtAlertDialogBinding.inflate(requireActivity().getLayoutInflater());
        showText(binding.title, title, true);
        showText(binding.message, message, true);
        showText(binding.message2, message2, message2Visible);
        showText(binding.checkBox, check, true);
        showText(binding.infoMsg, info, true);
        // The info icon uses the same blank test as the info text, so the two appear or hide
        // together.
        binding.infoIcon.setVisibility(StringUtils.isBlank(info) ? View.GONE : View.VISIBLE);
        // The three buttons are passed in the order text, outlined, filled, so each button's index
        // equals its style number.
        setupButton(positiveLabel, positiveListener, positiveStyle,
                binding.positiveButtonText, binding.positiveButtonOutlined, binding.positiveButton);
        setupButton(negativeLabel, negativeListener, negativeStyle,
                binding.negativeButtonText, binding.negativeButtonOutlined, binding.negativeButton);
        return new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
    }

    private static void showText(TextView view, String value, boolean visible) {
        boolean shown = visible && !StringUtils.isBlank(value);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            view.setText(text(value));
        }
    }

    private void setupButton(String label, OnClickListener listener, int style, MaterialButton... buttons) {
        for (int i = 0; i < buttons.length; i++) {
            MaterialButton button = buttons[i];
            // With style 0, 1 or 2 and a non-null label, exactly one button shows; for style 1,
            // indexes 0 and 2 become GONE and index 1 shows. Any other style hides all three, and
            // an empty label still shows its button.
            boolean shown = label != null && i == style;
            button.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                button.setText(text(label));
                button.setOnClickListener(v -> {
                    // With a listener set, the dialog stays open; the listener receives the dialog
                    // so it can dismiss it itself.
                    if (listener != null) {
                        listener.onClick(this, v);
                    } else {
                        dismiss();
                    }
                });
            }
        }
    }
}
