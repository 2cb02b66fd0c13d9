/*
 * Shows the login form as a fragment, styles it from an app config snapshot, and forwards sign-in,
 * forgot-password and register taps to the hosting context, which must implement the nested
 * listener interface. onCreateView inflates the binding, wires the listeners, applies the config
 * and logo, and then localizes the view tree. A config change event reapplies the config and logo,
 * and a language change event relocalizes the tree and rebuilds the register link. The binding
 * lives from onCreateView to onDestroyView, and the bus registration lives from onAttach to
 * onDetach, so both event handlers check the binding first. A progress dialog and a required-field
 * watcher on both inputs give feedback during and before a sign-in attempt.
 */
package com.talmelin.core.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppLogin;
import com.talmelin.core.databinding.LoginFragmentBinding;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.LoginFooterFragment;
import com.talmelin.core.utils.AccessibilityUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends Fragment {
    /**
     * Set in onAttach from the context and cleared in onDetach; every click handler checks it for
     * null, so taps after detach do nothing.
     */
    private OnLoginFragmentInteractionListener listener;
    /**
     * At most one dialog exists at a time: showProgress creates it only when this is null and sets
     * it back to null after dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the "username" argument in onCreate and used to prefill the identifier field in
     * applyConfiguration.
     */
    private String username;
    private LoginFragmentBinding binding;
    /**
     * Snapshot of the app config, replaced in onCreateView and on each ConfigChangedEvent.
     */
    private ConfigApp configApp;

    /**
     * Called from onCreateView once the binding exists. Both inputs get a RequiredFieldWatcher,
     * while the password view and the two links are null-checked before they are wired.
     */
    private void setupListeners() {
        if (getPasswordView() != null) {
            getPasswordView().setOnEditorActionListener(this::handleEditorAction);
            getPasswordView().setOnFocusChangeListener(this::handlePasswordFocusChange);
        }
        binding.tilEmail.getEditText().addTextChangedListener(new RequiredFieldWatcher(binding.tilEmail));
        binding.tilPassword.getEditText().addTextChangedListener(new RequiredFieldWatcher(binding.tilPassword));
        binding.btSignIn.setOnClickListener(this::handleLogInClick);
        if (binding.forgotPassword != null) {
            binding.forgotPassword.setOnClickListener(this::handleForgotPasswordClick);
        }
        if (binding.register != null) {
            binding.register.setOnClickListener(this::handleRegisterClick);
        }
    }

    /**
     * Posted from the password focus listener so it runs after the focus change has been handled;
     * SHOW_IMPLICIT requests the keyboard without forcing it.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getPasswordView(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void handleRegisterClick(View unused) {
        if (listener != null) {
            listener.onRegisterClick();
        }
    }

    /**
     * The image loads asynchronously, so it may appear after onCreateView has returned; this runs
     * again on each config change.
     */
    private void loadLogo() {
        ImageUtils.asyncLoadImageIntoImageView(getActivity(), configApp.screens.login.templates.generic.logo.getValue(), binding.logoImage, 0);
    }

    /**
     * Joins the two localized parts with a space and colors only the second part with the login
     * template color. Example: if part 1 is 8 characters, the span runs from index 9, just past
     * the space, to the end. Runs during setup when registering is enabled and again on every
     * language change.
     */
    private void setRegisterLinkText()
    {
        String text1 = LocalizationManager.getInstance().getString("@GT_AUTH_REGISTER_LINK_PART1");
        String text2 = LocalizationManager.getInstance().getString("@GT_AUTH_REGISTER_LINK_PART2");
        SpannableString txt = new SpannableString(text1 + " " + text2);
        txt.setSpan(
                new ForegroundColorSpan(configApp.screens.login.templates.generic.color.getValue()),
                text1.length() + 1,
                txt.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        binding.register.setText(txt);
    }

    /**
     * The username travels in the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back under the same key.
     */
    public static LoginFragment newInstance(String username) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads through the TextInputLayout's EditText, so it needs a live binding and cannot be used
     * after onDestroyView.
     */
    public String getEmail() {
        return binding.tilEmail.getEditText().getText().toString();
    }

    public TextView getEmailView() {
        return binding.email;
    }

    public String getPassword() {
        return binding.tilPassword.getEditText().getText().toString();
    }

    public EditText getPasswordView() {
        return binding.password;
    }

    public TextInputLayout getTilEmail() {
        return binding.tilEmail;
    }

    public TextInputLayout getTilPassword() {
        return binding.tilPassword;
    }

    /**
     * Reads the current snapshot; applyConfiguration uses it to decide the visibility of the
     * forgot-password link and whether the password toggle is set.
     */
    public boolean hasForgotPassword() {
        return configApp.screens.passwordRecovery.enabled;
    }

    public boolean hasRegisterUser() {
        return configApp.screens.register.enabled;
    }

    public void hideTitle() {
        binding.headingTitle.setVisibility(View.GONE);
    }

    /**
     * Registers on the event bus only if not already registered, which avoids a duplicate
     * registration on re-attach. It then requires the context to implement the listener and throws
     * a RuntimeException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
        if (context instanceof OnLoginFragmentInteractionListener) {
            listener = (OnLoginFragmentInteractionListener)context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnValuesFragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            username = getArguments().getString("username");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The config is captured here and on each config change. applyConfiguration and loadLogo read this
        // snapshot, except for primaryColor, which is fetched fresh.
        this.configApp = ConfigManager.getInstance().getConfigApp();

        binding = LoginFragmentBinding.inflate(inflater, container, false);
        FrameLayout viewGroup = binding.getRoot();
        // Order matters: the watchers are attached before applyConfiguration sets any prefilled
        // text, so they react to it. Localization runs last, after applyConfiguration has written
        // the hint and heading tags.
        setupListeners();
        applyConfiguration();
        loadLogo();
        LocalizationManager.getInstance().localizeView(viewGroup);
        return viewGroup; }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared here, but bus events can still arrive until onDetach.
        // ConfigChangedEvent and LanguageChangedEvent handlers skip their work while binding is null.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventsManager.getEventBus().unregister(this);
        listener = null;
    }

    /**
     * Runs on the main thread; it replaces the snapshot and restyles the existing views instead of
     * inflating them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        if (binding == null) {
            return;
        }
        configApp = ConfigManager.getInstance().getConfigApp();
        applyConfiguration();
        loadLogo();
    }

    /**
     * Refreshes the footer's language on every resume; the footer is found as a child fragment by
     * the bottomBar id.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoginFooterFragment fragment = (LoginFooterFragment)getChildFragmentManager().findFragmentById(R.id.bottomBar);
        fragment.updateLanguage();
    }

    /**
     * Changes the message only while a progress dialog is shown; otherwise it does nothing.
     */
    public void setProgressMessage(String str) {
        ProgressDialog progressDialog2 = this.progressDialog;
        if (progressDialog2 != null) {
            progressDialog2.setMessage(str);
        }
    }

    /**
     * Showing twice keeps the single existing dialog, and hiding when none is shown only restores
     * the form. The form is made INVISIBLE rather than GONE so it keeps its space in the layout.
     * Needs a live binding.
     */
    public void showProgress(boolean isVisible) {
        if (isVisible) {
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(getActivity(), "", StringUtils.getString("GT_AUTH_BUTTON_CONNECT_LABEL"), true);
            }
        } else {
            ProgressDialog progressDialog2 = this.progressDialog;
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
                this.progressDialog = null;
            }
        }
        binding.mainForm.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    private void handleForgotPasswordClick(View unused) {
        if (listener != null) {
            listener.onForgotPasswordClick();
        }
    }

    /**
     * Derives the identifier field's icon, hint key and input type from login.login_type, then
     * tints both inputs, shows or hides the links and headings, and applies default credentials.
     * With both "email" and "username", the field gets the user icon and the combined hint. With
     * only email, it gets the email icon, email hint and email input type. With only username, it
     * gets the user icon and username hint. With neither, it gets no icon, an empty hint key and
     * TYPE_NULL.
     */
    private void applyConfiguration() {
        ConfigAppLogin login = configApp.screens.login;
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        int textColor2 = login.templates.generic.textcolor2.getValue();
        Typeface fontNormal = FontManager.getInstance().getTypeFace(getContext(), configApp.theme.getTheme().fontNormal.getValue());
        int inputType = InputType.TYPE_CLASS_TEXT;
        int drawableRes = 0;
        String hint = "";
        boolean hasEmail = login.login_type.contains("email");
        boolean hasUsername = login.login_type.contains("username");
        if (hasUsername && hasEmail) {
            drawableRes = R.drawable.login_user;
            hint = "GT_AUTH_EMAIL_OR_USERNAME_HINT";
        } else if (!hasUsername) {
            if (hasEmail) {
                drawableRes = R.drawable.login_email;
                hint = "GT_AUTH_EMAIL_HINT";
                // Text class with the email address variation.
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else {
                inputType = InputType.TYPE_NULL;
            }
        } else {
            drawableRes = R.drawable.login_user;
            hint = "GT_AUTH_USERNAME_HINT";
        }
        // The hint key is stored in view tags rather than set as text; onCreateView calls
        // localizeView on the root after this method.
        this.binding.tilEmail.setTag("@{'hint':'" + hint + "'}");
        this.getEmailView().setTag("@{'contentDesc':'" + hint + "'}");
        this.getEmailView().setInputType(inputType);
        // drawableRes stays 0 only when neither login type is present, so in that case no start
        // icon or icon tint is set.
        if (drawableRes != 0) {
            binding.tilEmail.setStartIconDrawable(drawableRes);
            binding.tilEmail.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        }
        binding.tilEmail.setBoxStrokeColor(primaryColor);
        binding.tilEmail.setHintTextColor(ColorStateList.valueOf(primaryColor));
        // The username argument is applied first; a non-null default_login further down overwrites
        // it.
        if (this.username != null) {
            this.getEmailView().setText(this.username);
        }
        binding.tilPassword.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        binding.tilPassword.setEndIconTintList(ColorStateList.valueOf(primaryColor));
        binding.tilPassword.setBoxStrokeColor(primaryColor);
        binding.tilPassword.setHintTextColor(ColorStateList.valueOf(primaryColor));
        if (hasRegisterUser()) {
            setRegisterLinkText();
            binding.register.setVisibility(View.VISIBLE);
        } else {
            binding.register.setVisibility(View.GONE);
        }
        if (hasForgotPassword()) {
            binding.forgotPassword.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                // In TextInputLayout, 1 is END_ICON_PASSWORD_TOGGLE and 0 is END_ICON_NONE, so the
                // show-password toggle appears only when accessibility is off. This is set only
                // inside the forgot-password branch and only when an activity is attached.
                binding.tilPassword.setEndIconMode(!AccessibilityUtils.isAccessibilityEnabled(getActivity()) ? 1 : 0);
            }
        } else {
            binding.forgotPassword.setVisibility(View.GONE);
        }
        String title = LocalizationManager.getInstance().getString(login.headerTitle.getValue());
        String subTitle = LocalizationManager.getInstance().getString(login.headerSubtitle.getValue());
        // A blank localized title or subtitle hides its view; otherwise the config key is stored
        // as the view's tag, and the font and text color are applied.
        if (StringUtils.isBlank(title)) {
            binding.headingTitle.setVisibility(View.GONE);
        } else {
            ViewUtils.setTextTypeFace(fontNormal, binding.headingTitle);
            binding.headingTitle.setTag(login.headerTitle.getValue());
            binding.headingTitle.setTextColor(textColor2);
        }
        if (StringUtils.isBlank(subTitle)) {
            binding.headingSubtitle.setVisibility(View.GONE);
        } else {
            ViewUtils.setTextTypeFace(fontNormal, binding.headingSubtitle);
            binding.headingSubtitle.setTag(login.headerSubtitle.getValue());
            binding.headingSubtitle.setTextColor(textColor2);
        }
        binding.btSignIn.setBackgroundTintList(ColorUtils.getColorStateList(getActivity(), primaryColor));
        binding.register.setTextColor(textColor2);
        binding.forgotPassword.setTextColor(primaryColor);
        // Default credentials from config replace whatever the fields hold, including typed text,
        // each time the config is applied.
        if (login.default_login != null) {
            this.getEmailView().setText(login.default_login);
        }
        if (login.default_password != null) {
            this.getPasswordView().setText(login.default_password);
        }
    }

    /**
     * Relocalizes the whole tree and then rebuilds the register link text from the new language
     * strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        if (binding == null) {
            return;
        }
        LocalizationManager.getInstance().localizeView(this.binding.getRoot());
        setRegisterLinkText();
    }

    /**
     * Done on the keyboard acts as a sign-in tap and consumes the action; any other action returns
     * false, so default handling continues.
     */
    private boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        if (listener != null) {
            listener.onLogInClick();
        }
        return true;
    }

    private void handlePasswordFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            getPasswordView().post(this::showSoftKeyboard);
        }
    }

    private void handleLogInClick(View unused) {
        if (listener != null) {
            listener.onLogInClick();
        }
    }

    /**
     * Implemented by the hosting context; onAttach throws if the context does not implement it.
     */
    public interface OnLoginFragmentInteractionListener {
        int getLogoDrawableId();
        void onForgotPasswordClick();
        void onLogInClick();
        void onRegisterClick();
    }

    /**
     * Sets the localized required-field error on its layout whenever the text becomes empty and
     * clears the error otherwise. It reacts only to changes, so a field that was never edited
     * shows no error.
     */
    static class RequiredFieldWatcher implements TextWatcher {
        private TextInputLayout layout;

        public RequiredFieldWatcher(TextInputLayout layout) {
            this.layout = layout;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().isEmpty()) {
                layout.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            } else {
                layout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
