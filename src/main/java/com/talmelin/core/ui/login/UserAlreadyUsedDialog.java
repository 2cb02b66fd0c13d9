/*
 * Tells the user the account is already in use and offers to link it or cancel, reporting the
 * choice to an optional listener. When the config has terms and conditions or a privacy policy,
 * each gets a checkbox and a tappable link. The link button stays disabled until every shown box
 * is checked, and absent documents hide their rows and count as accepted. onCreateDialog finds all
 * views first because updateLinkButtonState and both setup methods read those fields.
 */
package com.talmelin.core.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.PrivacyPolicyManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.StringUtils;

import java.util.Arrays;

public class UserAlreadyUsedDialog extends DialogFragment implements LocalizationManager.ILocalizeListener {

    public interface IUserAlreadyUsed {
        public void onLink();
        public void onCancel();
    }

    private String email;
    private IUserAlreadyUsed listener = null;
    private GtButton linkButton;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private CheckBox policyCheckBox;
    private TextView policyText;

    /**
     * Both buttons dismiss before calling the listener; with no listener set, a tap only closes
     * the dialog.
     */
    private void onCancelClick(View unused)
    {
        dismiss();
        if(listener != null)
        {
            listener.onCancel();
        }
    }

    private void onLinkClick(View unused)
    {
        dismiss();
        if(listener != null)
        {
            listener.onLink();
        }
    }

    /**
     * Click listeners run after the checkbox has toggled, so isChecked already holds the new state
     * when the button state is recomputed.
     */
    private void onTermsCheckChanged(View view) {
        updateLinkButtonState();
    }

    private void onPolicyCheckChanged(View view) {
        updateLinkButtonState();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.user_already_used_dialog, null);

        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        linkButton = (GtButton) view.findViewById(R.id.link);
        // findViewById on a view returns that view itself when its id matches, so this wires the
        // click to linkButton.
        linkButton.findViewById(R.id.link).setOnClickListener(this::onLinkClick);

        termsCheckBox = (CheckBox) view.findViewById(R.id.cb_accept_tc);
        termsCheckBox.setOnClickListener(this::onTermsCheckChanged);
        termsText = (TextView) view.findViewById(R.id.terms_and_conditions);
        policyCheckBox = (CheckBox) view.findViewById(R.id.cb_accept_policy);
        policyCheckBox.setOnClickListener(this::onPolicyCheckChanged);
        policyText = (TextView) view.findViewById(R.id.privacy_policy);


        // Sets the initial enabled state from the checkboxes' checked state as inflated, before
        // any click.
        updateLinkButtonState();
        setupTermsAndConditions();
        setupPrivacyPolicy();

        LocalizationManager.getInstance().localizeView(view, this, Arrays.asList(R.id.link));

        builder.setView(view);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onLocalizeView(View view, LocalizationManager.LocalizationParams params)
    {
        // The text with id link is formatted with the application label taken from the package
        // manager.
        params.text = String.format(params.text, getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString());
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
    public void setListener(IUserAlreadyUsed listener)
    {
        this.listener = listener;
    }


    /**
     * Builds the accept text and the terms title separated by a space, with a clickable span over
     * the title. Example: if the accept part is 10 characters, the span covers index 10, which is
     * the space, through the end. LinkMovementMethod lets the span receive taps, and the full
     * message becomes the checkbox's content description.
     */
    private void setupTermsAndConditions() {
        if (ConfigManager.getInstance().getConfigApp().getTermsAndConditions() == null) {
            termsText.setVisibility(View.GONE);
            termsCheckBox.setVisibility(View.GONE);

        } else {
            String cgu_accept = StringUtils.getString("GT_AUTH_REGISTER_CGU_ACCEPT");
            String message = cgu_accept + " " + StringUtils.getString("GT_TERMS_AND_CONDITIONS");

            SpannableString spannableString = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    TermsAndConditionsManager.displayTermsAndConditions(getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The color is read from the config on each draw, so it follows the current
                    // register template color; underlining is turned off.
                    ds.setColor(ConfigManager.getInstance().getConfigApp().screens.register.templates.generic.color.getValue());
                    ds.setUnderlineText(false);
                }
            };

            spannableString.setSpan(clickableSpan, cgu_accept.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.termsText.setText(spannableString);
            this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
            this.termsCheckBox.setContentDescription(message);
        }
    }

    /**
     * Each document counts as accepted when it is absent from the config or its checkbox is
     * checked, and the button is enabled only when both count as accepted.
     */
    private void updateLinkButtonState() {
        boolean link_tc_ok = ConfigManager.getInstance().getConfigApp().getTermsAndConditions() == null || (termsCheckBox.isChecked());
        boolean link_pol_ok = ConfigManager.getInstance().getConfigApp().getPrivacyPolicy().isEmpty() || (policyCheckBox.isChecked());
        this.linkButton.setEnabled(link_tc_ok && link_pol_ok);
    }


    /**
     * Same structure as setupTermsAndConditions, but keyed on an empty privacy policy instead of a
     * null one, and a tap opens the privacy policy.
     */
    private void setupPrivacyPolicy() {
        if (ConfigManager.getInstance().getConfigApp().getPrivacyPolicy().isEmpty()) {
            policyText.setVisibility(View.GONE);
            policyCheckBox.setVisibility(View.GONE);

        } else {
            String pp_accept = StringUtils.getString("GT_AUTH_REGISTER_PRIVACY_POLICY_ACCEPT");
            String message = pp_accept + " " + StringUtils.getString("GT_AUTH_REGISTER_PRIVACY_POLICY_TERMS");

            SpannableString spannableString = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    PrivacyPolicyManager.displayPrivacyPolicy(getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ConfigManager.getInstance().getConfigApp().screens.register.templates.generic.color.getValue());
                    ds.setUnderlineText(false);
                }
            };

            spannableString.setSpan(clickableSpan, pp_accept.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setText(spannableString);
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            policyCheckBox.setContentDescription(message);
        }
    }

}
