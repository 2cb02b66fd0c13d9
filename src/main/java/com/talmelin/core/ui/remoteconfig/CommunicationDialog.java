/*
 * Builds a one-button alert dialog from the communication held by RemoteConfigManager, filling
 * title, HTML body, optional opt-out label and button label with strings for the current language.
 * onCreateDialog inflates the layout, fills each view and wires the button to onOkClicked.
 * onOkClicked reads the checkbox, records the communication id with RemoteConfigManager when
 * applicable, then dismisses. The view fields are set only in onCreateDialog, so onOkClicked
 * depends on it having run first.
 */
package com.talmelin.core.ui.remoteconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.managers.remoteconfig.RemoteConfigParameter;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.StringUtils;

/**
 * Dialog showing a communication to the user.
 */
public class CommunicationDialog extends DialogFragment {

    /** Communication title text view */
    private TextView title;

    /** Communication contents web view */
    private WebView message;

    /** Dont show again checkbox */
    private CheckBox dontShowAgainCheckBox;

    /** Dont show again textview */
    private TextView dontShowAgainText;

    /** Main action button */
    private GtButton okButton;

    /**
     * Main action clicked. Remembers the "don't show again" choice if checked, then dismisses the dialog
     * @param config The communication
     * @param button The clicked button
     */
    private void onOkClicked(RemoteConfigParameter config, View button) {

        // A blank id leaves nothing to store the opt-out under, so the choice is kept only when
        // the communication has an id and the box is ticked.
        if (!StringUtils.isBlank(config.id) && dontShowAgainCheckBox.isChecked()) {
            RemoteConfigManager.getInstance().dontShowAgainCommunication(config.id);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog builder supplies the container through
        // setView below.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.communication_dialog, null);

        // The communication is dereferenced right away, so one must be available when the dialog
        // is created.
        RemoteConfigParameter config = RemoteConfigManager.getInstance().getCommunication();
        String language = LocalizationManager.getInstance().getCurrentLanguage();

        title = contentView.findViewById(R.id.title);
        title.setText(RemoteConfigManager.getString(config.content.title, language));

        message = contentView.findViewById(R.id.message);
        message.loadData(RemoteConfigManager.getString(config.content.body, language), "text/html", "UTF-8");

        dontShowAgainCheckBox = contentView.findViewById(R.id.cb_dontshowagain);

        dontShowAgainText = contentView.findViewById(R.id.dontshowagain);
        String hiddableStr = RemoteConfigManager.getString(config.content.actions.hiddable, language);
        // Without a localized label the opt-out is hidden entirely, checkbox and text alike.
        if (StringUtils.isBlank(hiddableStr)) {
            dontShowAgainCheckBox.setVisibility(View.GONE);
            dontShowAgainText.setVisibility(View.GONE);
        }
        else {
            dontShowAgainText.setText(hiddableStr);
        }
        okButton = contentView.findViewById(R.id.ok);
        okButton.setText(RemoteConfigManager.getString(config.content.actions.ok, language));
        // The lambda captures the same config used to fill the views, so the stored id matches the
        // communication that was shown.
        okButton.setOnClickListener(view -> onOkClicked(config, view));

        dialogBuilder.setView(contentView);

        return dialogBuilder.create();
    }
}
