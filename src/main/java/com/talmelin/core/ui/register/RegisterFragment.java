/*
 * Shows a sign-up form and hands the actual registration to the host activity. onCreateView caches
 * the app config, initViews looks up the views and attaches listeners, and applyTheme then colors
 * and configures those same views, so applyTheme must always run after initViews. As the user
 * types, the email and password fields show validation errors. The terms and privacy checkboxes
 * appear only when the config supplies a terms URL or a privacy message. The host reads the
 * entered values through the getters and shows warnings through the display methods. Config and
 * language change events, delivered on the main thread, refresh the screen.
 */
package com.talmelin.core.ui.register;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppRegister;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.PrivacyPolicyManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.utils.AccessibilityUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.EmailUtils;
import com.talmelin.core.utils.PasswordUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends Fragment {

    private View                    rootView;
    private TextView                headingTitle;
    private TextView                headingSubtitle;
    private TextInputLayout         firstNameLayout;
    private TextInputLayout         lastNameLayout;
    private TextInputLayout         emailLayout;
    private TextInputLayout         passwordLayout;
    private CheckBox                termsCheckBox;
    private CheckBox                privacyCheckBox;
    private View                    progressView;
    private View                    mainForm;
    /**
     * Terms URL taken from the config in initViews, or the empty string when the config has no
     * terms section; a blank value hides the terms checkbox and its text.
     */
    private String                  termsUrl;
    private TextView                termsWarning;
    private TextView                termsText;
    /**
     * Privacy policy text taken from the config in initViews; a blank value hides the privacy
     * checkbox and its text.
     */
    private String                  privacyMessage;
    private TextView                privacyWarning;
    private TextView                privacyText;
    private Button                  signUpButton;
    private TextView                cancelButton;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnRegisterFragmentInteractionListener listener;
    /**
     * Config snapshot read by initViews, applyTheme and the link spans when they draw.
     */
    private ConfigApp               configApp;

    /**
     * The host context must implement this, otherwise onAttach throws.
     */
    public interface OnRegisterFragmentInteractionListener{
        void onRegisterClick();

        void onCancelClick();
    }

    /**
     * Class representing a validation watcher for the input fields
     */
    static class FieldValidationWatcher implements TextWatcher{
        /**
         * Layout whose error text this watcher sets; the two flags choose which pattern check runs
         * after the required check.
         */
        private TextInputLayout layout;
        private boolean isEmailField;
        private boolean isPasswordField;

        public FieldValidationWatcher(TextInputLayout layout, boolean isEmailField, boolean isPasswordField) {
            this.isEmailField = isEmailField;
            this.isPasswordField = isPasswordField;
            this.layout = layout;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every text change. The rules are checked in order and the first failing one
            // sets the error, so an empty email field shows the required message, not the
            // invalid-email one. With both flags false, only the required check applies.
            if (s.toString().isEmpty()) {
                layout.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            } else if (this.isEmailField == true &&    // check email pattern
                    !EmailUtils.isValidEmail(s.toString())) {
                layout.setError(LocalizationManager.getInstance().translateString("GT_USER_PROFILE_NEW_EMAIL_INVALID_MSG"));
            } else if (this.isPasswordField == true &&    // check password pattern
                    !PasswordUtils.isValidPassword(s.toString())) {
                layout.setError(LocalizationManager.getInstance().translateString("GT_PASSWORD_PATTERN"));
            } else {
                // All checks passed, so any earlier error is cleared.
                layout.setError(null);
            }
        }
    }

    private void onCancelClicked(View view) {
        // Cancel goes through the activity's back handling, not through the listener.
        getActivity().onBackPressed();
    }

    private void onPrivacyCheckClicked(View view) {
        // Ticking the box hides the warning; unticking it does not show the warning again, which
        // happens only through displayPrivacyRulesWarning(true).
        if (privacyCheckBox.isChecked()) {
            displayPrivacyRulesWarning(false);
        }
    }

    private void onRegisterClicked(View view) {
        // The click listener is attached in initViews only when listener was non-null at that
        // time.
        listener.onRegisterClick();
    }

    private void onTermsCheckClicked(View view) {
        if (termsCheckBox.isChecked()) {
            displayTermsAndConditionsWarning(false);
        }
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus){
        if(hasFocus){
            // Posting defers the keyboard request until the current focus change has been
            // dispatched, so it runs with the field already focused.
            passwordLayout.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    showPasswordKeyboard();
                }
            });
        }
    }

    private void onFirstNameFocusChanged(View v, boolean hasFocus){
        if(hasFocus){
            firstNameLayout.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    showFirstNameKeyboard();
                }
            });
        }
    }

    private void onLastNameFocusChanged(View v, boolean hasFocus){
        if(hasFocus){
            lastNameLayout.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    showLastNameKeyboard();
                }
            });
        }
    }

    private void showPasswordKeyboard(){
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        keyboard.showSoftInput(passwordLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void showFirstNameKeyboard(){
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(firstNameLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void showLastNameKeyboard(){
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(lastNameLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Apply the current theme to the fragment
     */
    private void applyTheme() {
        // Screen settings come from the cached configApp, while the primary color is read fresh
        // from ConfigManager.
        ConfigAppRegister screenConfig = configApp.screens.register;
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();

        // Font color used for the headings and for the checkbox texts further down.
        int screenFontColor = screenConfig.templates.generic.textcolor2.getValue();

        // Set input fields stroke color
        firstNameLayout.setBoxStrokeColor(primaryColor);
        firstNameLayout.setHintTextColor(ColorStateList.valueOf(primaryColor));

        lastNameLayout.setBoxStrokeColor(primaryColor);
        lastNameLayout.setHintTextColor(ColorStateList.valueOf(primaryColor));

        // Set email container, start icon color and stroke color
        emailLayout.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        emailLayout.setBoxStrokeColor(primaryColor);
        emailLayout.setHintTextColor(ColorStateList.valueOf(primaryColor));

        // Set password container, start & end icon color and stroke color
        passwordLayout.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        passwordLayout.setEndIconTintList(ColorStateList.valueOf(primaryColor));
        passwordLayout.setBoxStrokeColor(primaryColor);
        passwordLayout.setHintTextColor(ColorStateList.valueOf(primaryColor));
        // The password rule is always shown as helper text; the watcher shows the same text as an
        // error when the pattern check fails.
        passwordLayout.setHelperText(LocalizationManager.getInstance().translateString("GT_PASSWORD_PATTERN"));

        // Set password container password switch button visibility depending on accessibility
        passwordLayout.setEndIconMode(!AccessibilityUtils.isAccessibilityEnabled(getActivity()) ? TextInputLayout.END_ICON_PASSWORD_TOGGLE : TextInputLayout.END_ICON_NONE);

        // Display or hide the terms and condition checkbox depending on terms and condition link
        if (StringUtils.isBlank(getTermsAndConditionsMessage())) {
            // A blank terms URL hides the checkbox and its text; for example, a config without
            // terms gives termsUrl "" from initViews, so both are hidden.
            getCbAcceptTC().setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
        } else {
            setupTermsLink();
        }

        // Each theme pass hides the warning and resets the checkbox tint to the primary color, so
        // a config change also clears a warning that was showing.
        displayTermsAndConditionsWarning(false);

        // Display or hide the privacy rules checkbox depending on privacy rules message
        if (StringUtils.isBlank(getPrivacyRulesMessage())) {
            getCbAcceptPrivacy().setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
        } else {
            setupPrivacyLink();
        }

        displayPrivacyRulesWarning(false);

        // Sign up and cancel button style
        signUpButton.setBackgroundTintList(ColorUtils.getColorStateList(getActivity(), primaryColor));
        cancelButton.setTextColor(primaryColor);

        String headerTitle = screenConfig.headerTitle.getValue();
        String headerSubtitle = screenConfig.headerSubtitle.getValue();

        // A title with a non-empty header gets the header value with a leading "@" as its tag; the
        // view is hidden when the header is empty.
        if (this.headingTitle != null && !headerTitle.isEmpty()) {
            this.headingTitle.setTextColor(screenFontColor);
            this.headingTitle.setTag("@" + headerTitle);
        } else if (this.headingTitle != null) {
            this.headingTitle.setVisibility(View.GONE);
        }

        if (this.headingSubtitle != null && !headerSubtitle.isEmpty()) {
            this.headingSubtitle.setTextColor(screenFontColor);
            this.headingSubtitle.setTag("@" + headerSubtitle);
        } else {
            this.headingSubtitle.setVisibility(View.GONE);
        }

        // Text color of the checkboxes and their messages
        ViewUtils.setTextColor(screenFontColor, getCbAcceptTC(), getCbAcceptPrivacy(), termsText, privacyText);

        // Localization runs last, over the whole view tree, after the tags above have been set.
        LocalizationManager.getInstance().localizeView(rootView);
    }

    /**
     * Setup the privacy message link
     */
    private void setupPrivacyLink() {
        // The message is base, a space, then the link text.
        String base = StringUtils.getString("GT_AUTH_REGISTER_PRIVACY_POLICY_ACCEPT");
        String linkString = StringUtils.getString("GT_AUTH_REGISTER_PRIVACY_POLICY_TERMS");
        String message = base + " " + linkString;

        // The span starts at base.length(), which is the separating space, and runs to the end.
        // For example, with a 6-character base and a 6-character link, the message is 13
        // characters long and the span covers indexes 6 to 13, space included.
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        PrivacyPolicyManager.displayPrivacyPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The color is read from configApp each time the span is drawn, so it
                        // follows the cached config; the underline is turned off.
                        ds.setColor(configApp.screens.register.templates.generic.color.getValue());
                        ds.setUnderlineText(false);
                    }
                },
                base.length(), message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView do not reach the ClickableSpan.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The checkbox gets the plain message as its content description, so accessibility
        // services read the same text the span shows.
        getCbAcceptPrivacy().setContentDescription(message);
    }

    /**
     * Setup the terms and conditions rules link
     */
    private void setupTermsLink() {
        // Built the same way as the privacy link: the span covers the space and the link text, and
        // tapping it opens the terms screen through the manager.
        String base = StringUtils.getString("GT_AUTH_REGISTER_CGU_ACCEPT");
        String linkString = StringUtils.getString("GT_TERMS_AND_CONDITIONS");
        String message = base + " " + linkString;

        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TermsAndConditionsManager.displayTermsAndConditions(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(configApp.screens.register.templates.generic.color.getValue());
                        ds.setUnderlineText(false);
                    }
                },
                base.length(), message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(spannableString);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        getCbAcceptTC().setContentDescription(message);
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        // Starts with an empty arguments bundle; the fragment reads nothing from it.
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Display or hide privacy rules warning
     * @param display true to show the warning, false to hide it
     */
    public void displayPrivacyRulesWarning(boolean display) {
        // A shown warning tints the checkbox red from resources; a hidden one restores the theme
        // primary color, matching what applyTheme sets.
        if (display) {
            privacyCheckBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gt_red)));
            privacyWarning.setVisibility(View.VISIBLE);
        } else {
            privacyCheckBox.setButtonTintList(ColorStateList.valueOf(ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue()));
            privacyWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Display or hide terms and conditions warning
     * @param display true to show the warning, false to hide it
     */
    public void displayTermsAndConditionsWarning(boolean display) {
        if (display) {
            termsCheckBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gt_red)));
            termsWarning.setVisibility(View.VISIBLE);
        } else {
            termsCheckBox.setButtonTintList(ColorStateList.valueOf(ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue()));
            termsWarning.setVisibility(View.GONE);
        }
    }

    public CheckBox getCbAcceptPrivacy() {
        return privacyCheckBox;
    }

    public CheckBox getCbAcceptTC() {
        return termsCheckBox;
    }

    /**
     * Each getter reads the field's current text at call time, so it reflects whatever the user
     * has typed so far.
     */
    public String getEmail() {
        return emailLayout.getEditText().getText().toString();
    }

    public TextInputLayout getEmailView() {
        return emailLayout;
    }

    public String getFirstName() {
        return firstNameLayout.getEditText().getText().toString();
    }

    public TextInputLayout getFirstNameView() {
        return firstNameLayout;
    }

    public String getLastName() {
        return lastNameLayout.getEditText().getText().toString();
    }

    public TextInputLayout getLastNameView() {
        return lastNameLayout;
    }

    public String getPassword() {
        return passwordLayout.getEditText().getText().toString();
    }

    public TextInputLayout getPasswordView() {
        return passwordLayout;
    }

    public String getPrivacyRulesMessage() {
        return privacyMessage;
    }

    /**
     * Returns the terms URL held in termsUrl, not a message text.
     */
    public String getTermsAndConditionsMessage() {
        return termsUrl;
    }

    /**
     * Needs the views from initViews; a later config change reruns applyTheme and may set the
     * title's visibility again.
     */
    public void hideTitle() {
        headingTitle.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Register event
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        // The cast makes the host activity the target of the register click.
        if (context instanceof OnRegisterFragmentInteractionListener) {
            listener = (OnRegisterFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnValuesFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The config is cached here and reused by initViews and applyTheme. ConfigChangedEvent
        // refreshes it before those two calls rerun.
        configApp = ConfigManager.getInstance().getConfigApp();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.register_fragment, container, false);
        // initViews must come first: applyTheme uses the views and the terms and privacy values it
        // sets.
        initViews();
        applyTheme();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Ends the event subscription started in onAttach and drops the host reference.
        EventsManager.getEventBus().unregister(this);
        listener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Refreshes the snapshot, then repeats the onCreateView order: views and listeners first,
        // then styling.
        configApp = ConfigManager.getInstance().getConfigApp();
        initViews();
        applyTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        // Localizes the view tree again for the new language. The terms text is set directly as a
        // span built from translated strings, so it is rebuilt here.
        LocalizationManager.getInstance().localizeView(rootView);
        setupTermsLink();
    }

    public void showProgress(boolean show) {
        // INVISIBLE keeps the form's space in the layout while loading; GONE removes the progress
        // view completely once loading ends.
        mainForm.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Setup view content, styles and listeners
     */
    private void initViews() {
        //Terms and conditions URL
        ConfigAppTermsAndConditions configTc = this.configApp.getTermsAndConditions();
        // A missing terms section becomes the empty string, which applyTheme treats as blank and
        // hides the terms row.
        termsUrl = configTc != null ? configTc.url : "";

        //Privacy polices message
        privacyMessage = this.configApp.getPrivacyPolicy();

        //Views
        progressView = rootView.findViewById(R.id.action_progress);
        headingTitle =  rootView.findViewById(R.id.heading_title);
        headingSubtitle =  rootView.findViewById(R.id.heading_subtitle);
        firstNameLayout = rootView.findViewById(R.id.til_firstname);
        lastNameLayout = rootView.findViewById(R.id.til_lastname);
        emailLayout = rootView.findViewById(R.id.til_email);
        passwordLayout = rootView.findViewById(R.id.til_password);
        termsCheckBox = rootView.findViewById(R.id.cb_accept_tc);
        termsText = rootView.findViewById(R.id.terms_and_conditions);
        privacyCheckBox = rootView.findViewById(R.id.cb_accept_privacy);
        privacyText = rootView.findViewById(R.id.privacy_rules);
        termsWarning = rootView.findViewById(R.id.tc_warning);
        privacyWarning = rootView.findViewById(R.id.policy_warning);
        cancelButton = rootView.findViewById(R.id.cancel);

        // Listeners
        termsCheckBox.setOnClickListener((v) -> {
            onTermsCheckClicked(v);
        });

        privacyCheckBox.setOnClickListener((v) -> {
            onPrivacyCheckClicked(v);
        });

        // The sign-up click is wired only when the button exists and a listener was set in
        // onAttach, which runs before onCreateView.
        signUpButton = rootView.findViewById(R.id.sign_up);

        if (signUpButton != null && listener != null) {
            signUpButton.setOnClickListener((v) -> {
                onRegisterClicked(v);
            });
        }

        // Only email and password get live validation; the name fields get focus listeners for the
        // keyboard but no watcher.
        emailLayout.getEditText().addTextChangedListener(new FieldValidationWatcher(emailLayout, true, false));
        passwordLayout.getEditText().addTextChangedListener(new FieldValidationWatcher(passwordLayout, false, true));
        passwordLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordFocusChanged(v, hasFocus);
        });

        firstNameLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            onFirstNameFocusChanged(v, hasFocus);
        });

        lastNameLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            onLastNameFocusChanged(v, hasFocus);
        });

        cancelButton.setOnClickListener((v) -> {
            onCancelClicked(v);
        });

        // mainForm is toggled by showProgress.
        mainForm = rootView.findViewById(R.id.main_form);
    }
}
