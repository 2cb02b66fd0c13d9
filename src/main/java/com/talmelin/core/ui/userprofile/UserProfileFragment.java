/*
 * Shows a user's profile (avatar, first and last name, username, email) and lets the user save
 * name edits, change the picture, edit the email or ask for a password reset. The host activity
 * must implement the nested listener: onAttach throws otherwise and registers the fragment on the
 * event bus, which onDetach undoes. onCreateView inflates, binds and styles the views, but nothing
 * is filled until setData supplies a UserProfileViewModel, so setData must come after the view
 * exists. Every edit is compared against the model to toggle save and cancel. Save, avatar and
 * email actions first pass through a password dialog, and when the app config reports a current
 * SSO the whole form is read-only.
 */
package com.talmelin.core.ui.userprofile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordDistribResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsDistrib;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.GtAlertDialog;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends Fragment {

    /**
     * Host contract: onUserProfileChangeData runs once the model's change map holds the edited
     * fields, and onUserProfileChangePictureClicked runs after the avatar password dialog
     * succeeds.
     */
    public interface OnUserProfileFragmentInteractionListener {
        void onUserProfileChangeData();

        void onUserProfileChangePictureClicked();
    }

    private ImageView avatarButton;
    private ImageView avatarImage;
    private View workingView;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout usernameLayout;
    private Button cancelButton;
    private Button saveButton;
    private LinearLayout passwordLayout;
    private Button passwordResetButton;
    private LinearLayout emailLayout;
    private TextView emailValue;
    private Button emailEditButton;

    private View rootView;
    /**
     * Decided in onCreateView from whether the config has a current SSO; it hides the avatar and
     * password controls, blocks typing and makes updateSaveButtonState return without touching the
     * buttons.
     */
    private boolean readOnly;
    private ImageView warningIcon;
    private TextView warningMessage;
    private View userWarning;
    private OnUserProfileFragmentInteractionListener listener;
    /**
     * Null until setData; refresh, updateFields, updateSaveButtonState and onSaveAuthenticated all
     * dereference it.
     */
    private UserProfileViewModel viewModel;

    /**
     * Attached to all three name inputs, so every keystroke, and every setText in updateFields,
     * re-evaluates the save and cancel buttons.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    };

    /**
     * Rewrites the inputs from the model, discarding unsaved typing; the fields then match the
     * model again, so the button update hides cancel and disables save.
     */
    private void onCancelClicked(View view) {
        updateFields();

        updateSaveButtonState();
    }

    /**
     * Saving needs both a connection and the password dialog; the dialog's callback continues in
     * onSaveAuthenticated, which records the changes.
     */
    private void onSaveClicked(View view) {
        if (ConnectivityService.isConnected()) {
            AuthenticationDialog alertDialog = new AuthenticationDialog();
            alertDialog.setListener(password -> UserProfileFragment.this.onSaveAuthenticated(password));
            alertDialog.show(getParentFragmentManager(), "AUTHENTICATION");
        } else {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    private void onPasswordResetClicked(View view) {
        if (ConnectivityService.isConnected()) {
            requestPasswordReset();
        } else {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    private void onEmailEditClicked(View view) {
        showEmailAuthentication();
    }

    /**
     * The arguments bundle stays empty; all data arrives later through setData.
     */
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView to be inflated already; besides lookups it wires every click handler and the
     * shared text watcher. It is called again on ConfigChangedEvent.
     */
    protected void bindUI() {
        avatarImage = rootView.findViewById(R.id.profile_avatar_image_view);
        avatarButton = rootView.findViewById(R.id.profile_avatar_button);

        firstNameLayout = rootView.findViewById(R.id.firstname);
        lastNameLayout = rootView.findViewById(R.id.lastname);
        usernameLayout = rootView.findViewById(R.id.username);
        cancelButton = rootView.findViewById(R.id.cancel);
        saveButton = rootView.findViewById(R.id.save);

        passwordLayout = rootView.findViewById(R.id.profile_password_layout);
        passwordResetButton = rootView.findViewById(R.id.profile_password_reset);
        emailLayout = rootView.findViewById(R.id.profile_email_layout);
        emailEditButton = rootView.findViewById(R.id.profile_email_edit);
        emailValue = rootView.findViewById(R.id.profile_email_value);
        workingView = rootView.findViewById(R.id.workingView);
        userWarning = rootView.findViewById(R.id.profile_user_warning);
        warningIcon = rootView.findViewById(R.id.warning_icon);
        warningMessage = rootView.findViewById(R.id.warning_message);

        avatarButton.setOnClickListener(v -> UserProfileFragment.this.onAvatarButtonClicked(v));
        cancelButton.setOnClickListener(v -> UserProfileFragment.this.onCancelClicked(v));
        saveButton.setOnClickListener(v -> UserProfileFragment.this.onSaveClicked(v));
        passwordResetButton.setOnClickListener(v -> UserProfileFragment.this.onPasswordResetClicked(v));
        emailEditButton.setOnClickListener(v -> UserProfileFragment.this.onEmailEditClicked(v));

        firstNameLayout.getEditText().addTextChangedListener(textWatcher);
        lastNameLayout.getEditText().addTextChangedListener(textWatcher);
        usernameLayout.getEditText().addTextChangedListener(textWatcher);
    }

    protected boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserProfileFragmentInteractionListener) {
            this.listener = (OnUserProfileFragmentInteractionListener) context;
            // The check matters because EventBus throws when the same subscriber is registered
            // twice.
            if (!EventsManager.getEventBus().isRegistered(this)) {
                EventsManager.getEventBus().register(this);
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement OnValuesFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        rootView = inflater.inflate(R.layout.user_profile_fragment, container, false);
        // Must be decided before setupUI, which branches on isReadOnly.
        this.readOnly = ConfigManager.getInstance().getConfigApp().getCurrentSSO() != null;

        // Localizes the freshly inflated layout before bindUI reads views and setupUI overwrites
        // some hints with translated strings.
        LocalizationManager.getInstance().localizeView(rootView);

        bindUI();
        setupUI();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Matches the registration in onAttach so no events reach a detached fragment.
        EventsManager.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        LocalizationManager.getInstance().localizeView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the form container on each resume.
        this.rootView.findViewById(R.id.profile_user_info_form).requestFocus();
    }

    public void refresh() {
        this.refreshAvatar();

        if (viewModel.getIdentity() == null) {
            this.usernameLayout.setVisibility(View.VISIBLE);
            this.emailLayout.setVisibility(View.VISIBLE);
            this.firstNameLayout.setVisibility(View.VISIBLE);
            this.lastNameLayout.setVisibility(View.VISIBLE);
        } else {
            if (viewModel.getEmail() != null && !viewModel.getEmail().contains("@")) {
                this.usernameLayout.setVisibility(View.VISIBLE);
                this.emailLayout.setVisibility(View.GONE);
            } else {
                this.emailLayout.setVisibility(View.VISIBLE);
                this.usernameLayout.setVisibility(View.GONE);
            }
            this.firstNameLayout.setVisibility(View.VISIBLE);
            this.lastNameLayout.setVisibility(View.VISIBLE);
        }

        updateFields();

        updateSaveButtonState();
    }

    /**
     * Picks the picture in priority order: a pending "photo" change whose value is null gives the
     * default avatar, then an existing temporary avatar file, then an existing saved avatar file,
     * then the default. Both file loads skip Glide's disk and memory caches, so a new image
     * written to the same path is shown instead of a cached one.
     */
    public void refreshAvatar() {
        if (this.viewModel.containsChange("photo") && this.viewModel.getChange("photo") == null) {
            Glide.with(getContext()).load(R.drawable.avatar_default).apply(RequestOptions.circleCropTransform()).into(this.avatarImage);
        } else if (UsersManager.getInstance().getTmpAvatarFullPath() != null && new File(UsersManager.getInstance().getTmpAvatarFullPath()).exists()) {
            Glide.with(getContext())
                    .load(UsersManager.getInstance().getTmpAvatarFullPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage);
        } else if (UsersManager.getInstance().getAvatarFullPath() != null && new File(UsersManager.getInstance().getAvatarFullPath()).exists()) {
            Glide.with(getContext())
                    .load(UsersManager.getInstance().getAvatarFullPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage);
        } else {
            Glide.with(getContext()).load(R.drawable.avatar_default).apply(RequestOptions.circleCropTransform()).into(this.avatarImage);
        }
    }

    /**
     * Must be called after onCreateView, because refresh writes into views that bindUI has looked
     * up.
     */
    public void setData(UserProfileViewModel viewModel) {
        this.viewModel = viewModel;
        this.refresh();
    }

    /**
     * Applies the configured profile color to the avatar button, input outlines and hints and the
     * action buttons; in read-only mode it also shows the single-sign-in warning and hides the
     * avatar button and password section.
     */
    protected void setupUI() {
        int color = ConfigManager.getInstance().getConfigApp().screens.userProfile.templates.generic.color.getValue();
        ColorUtils.setBackgroundViewColor(this.avatarButton, color);

        if (this.isReadOnly()) {
            this.warningMessage.setText(LocalizationManager.getInstance().translateString("GT_PROFILE_USER_SINGLE_SIGN_IN"));
            this.warningMessage.setTextColor(color);
            ViewUtils.setImageColorFilter(color, this.warningIcon);
            // make background opacity 20%
            this.userWarning.setBackgroundColor(0x33000000 | (0xFFFFFF & color));
            this.userWarning.setVisibility(View.VISIBLE);

            this.avatarButton.setVisibility(View.GONE);
            this.passwordLayout.setVisibility(View.GONE);
        } else {
            this.userWarning.setVisibility(View.GONE);
        }

        ColorStateList colorStateList = ColorUtils.getColorStateList(getContext(), color);

        firstNameLayout.setBoxStrokeColor(color);
        firstNameLayout.setHintTextColor(ColorStateList.valueOf(color));
        firstNameLayout.setHint(LocalizationManager.getInstance().translateString("GT_USER_FORM_FIRSTNAME_TITLE"));

        lastNameLayout.setBoxStrokeColor(color);
        lastNameLayout.setHintTextColor(ColorStateList.valueOf(color));
        lastNameLayout.setHint(LocalizationManager.getInstance().translateString("GT_USER_FORM_LASTNAME_TITLE"));

        usernameLayout.setBoxStrokeColor(color);
        usernameLayout.setHintTextColor(ColorStateList.valueOf(color));
        usernameLayout.setHint(LocalizationManager.getInstance().translateString("GT_USER_FORM_USERNAME_TITLE"));

        cancelButton.setTextColor(color);
        saveButton.setBackgroundTintList(colorStateList);
        passwordResetButton.setBackgroundTintList(colorStateList);
        emailEditButton.setBackgroundTintList(colorStateList);
    }

    /**
     * Read-only mode leaves the buttons as updateFields set them. Otherwise any visible name input
     * differing from the model shows cancel and enables save; when none differ, cancel is hidden
     * and save disabled.
     */
    private void updateSaveButtonState() {
        if (isReadOnly()) {
            return;
        }

        if (isFieldChanged(firstNameLayout, viewModel.getFirstName())
                || isFieldChanged(lastNameLayout, viewModel.getLastName())
                || isFieldChanged(usernameLayout, viewModel.getUsername())) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.saveButton.setEnabled(true);
        } else {
            this.cancelButton.setVisibility(View.GONE);
            this.saveButton.setEnabled(false);
        }
    }

    /**
     * Re-localizes, rebinds and restyles the existing view; readOnly is not recomputed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        LocalizationManager.getInstance().localizeView(rootView);
        bindUI();
        setupUI();
    }

    /**
     * Same connection and password gate as saving; the entered password is handed on to the email
     * dialog.
     */
    private void showEmailAuthentication() {
        if (ConnectivityService.isConnected()) {
            AuthenticationDialog alertDialog = new AuthenticationDialog();
            alertDialog.setListener(password -> showEditEmailDialog(password));
            alertDialog.show(getParentFragmentManager(), "AUTHENTICATION");
        } else {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    private void onAvatarButtonClicked(View view) {
        showAvatarAuthentication();
    }

    /**
     * Only runs while a listener is attached. Each visible field that differs from the model is
     * stored under "firstname", "lastname" or "username"; entries stored by earlier calls are not
     * removed here.
     */
    private void onSaveAuthenticated(String password) {
        if (listener != null) {
            if (isFieldChanged(firstNameLayout, viewModel.getFirstName())) {
                viewModel.addChange("firstname", firstNameLayout.getEditText().getText().toString());
            }
            if (isFieldChanged(lastNameLayout, viewModel.getLastName())) {
                viewModel.addChange("lastname", lastNameLayout.getEditText().getText().toString());
            }
            if (isFieldChanged(usernameLayout, viewModel.getUsername())) {
                viewModel.addChange("username", usernameLayout.getEditText().getText().toString());
            }

            listener.onUserProfileChangeData();
        }
    }

    /**
     * The password from the authentication dialog is passed on as the dialog's token; when the
     * dialog reports the new address, a toast confirms it.
     */
    private void showEditEmailDialog(String currentPassword) {
        // show edit email dialog
        EditEmailDialog dialog = new EditEmailDialog();
        dialog.setToken(currentPassword);
        dialog.setListener(emailAdress -> showEmailSentToast(emailAdress));
        dialog.show(getParentFragmentManager(), "EDIT MAIL");
    }

    /**
     * Copies the model into the views and works out which values are empty; those flags only
     * matter in read-only mode, where they decide which rows stay visible.
     */
    private void updateFields() {
        boolean fullNameEmpty = true;
        boolean lastNameEmpty = true;
        boolean usernameEmpty = true;
        boolean emailEmpty = true;

        if (viewModel.getIdentity() == null) {
            emailEmpty = viewModel.getEmail().isEmpty();
            emailValue.setText(viewModel.getEmail());
            usernameLayout.getEditText().setText(viewModel.getUsername());
            firstNameLayout.getEditText().setText(viewModel.getFirstName());
            lastNameLayout.getEditText().setText(viewModel.getLastName());
            // In this branch the name flags all stay true, so in read-only mode the whole form is
            // hidden whatever the fields contain.
            usernameEmpty = true;
            lastNameEmpty = true;
        }
        else {
            // an email without @ is shown as the username
            if (viewModel.getEmail() != null && !viewModel.getEmail().contains("@")) {
                usernameLayout.getEditText().setText(viewModel.getUsername());
                // Reaching here means the email has no "@", and the model then copied it into
                // username, so username is a string.
                usernameEmpty = viewModel.getUsername().isEmpty();
                emailEmpty = true;

            } else {
                emailValue.setText(viewModel.getEmail());
                emailEmpty = viewModel.getEmail() == null || viewModel.getEmail().isEmpty();
                usernameEmpty = true;
            }

            // Identity is non-null in this branch, so the model's identity split has set both
            // names to strings.
            fullNameEmpty = viewModel.getFirstName().isEmpty();
            lastNameEmpty = viewModel.getLastName().isEmpty();

            firstNameLayout.getEditText().setText(viewModel.getFirstName());
            lastNameLayout.getEditText().setText(viewModel.getLastName());
        }

        // Example: identity "Ana" gives first "Ana" and last "", so fullNameEmpty is false and
        // lastNameEmpty true; the name rows stay, the last name shows " ", and both inputs become
        // non-editable.
        if (isReadOnly()) {
            if (fullNameEmpty && lastNameEmpty && usernameEmpty) {
                rootView.findViewById(R.id.profile_user_info_form).setVisibility(View.GONE);
            } else {
                if (fullNameEmpty && lastNameEmpty) {
                    this.firstNameLayout.setVisibility(View.GONE);
                    this.lastNameLayout.setVisibility(View.GONE);
                } else {
                    // A null key listener stops typing, and the focus listener drops focus as soon
                    // as it arrives.
                    firstNameLayout.getEditText().setKeyListener(null);
                    firstNameLayout.getEditText().setOnFocusChangeListener((view, hasFocus) -> UserProfileFragment.this.onFirstNameFocusChange(view, hasFocus));

                    if (lastNameEmpty) {
                        // This setText fires the text watcher, but updateSaveButtonState returns
                        // early in read-only mode.
                        lastNameLayout.getEditText().setText(" ");
                    }
                    lastNameLayout.getEditText().setKeyListener(null);
                    lastNameLayout.getEditText().setOnFocusChangeListener((view, hasFocus) -> UserProfileFragment.this.onLastNameFocusChange(view, hasFocus));
                }

                // Set read-only on the username field
                if (usernameEmpty) {
                    usernameLayout.setVisibility(View.GONE);
                } else {
                    usernameLayout.getEditText().setKeyListener(null);
                    usernameLayout.getEditText().setOnFocusChangeListener((view, hasFocus) -> UserProfileFragment.this.onUsernameFocusChange(view, hasFocus));
                }

                // We also hide the save and cancel button
                this.saveButton.setVisibility(View.GONE);
                this.cancelButton.setVisibility(View.GONE);
            }

            // With an email, only its edit button is hidden; with none, the whole email row is
            // hidden.
            if (emailEmpty) {
                emailLayout.setVisibility(View.GONE);
            } else {

                // When the whole form is hidden, the separator above the email is hidden too
                if (fullNameEmpty && lastNameEmpty && usernameEmpty) {
                    rootView.findViewById(R.id.sep_email).setVisibility(View.GONE);
                }

                // We also hide the button following the email when read only
                emailEditButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The avatar change uses the same connection check and password dialog before notifying the
     * listener.
     */
    private void showAvatarAuthentication() {
        if (ConnectivityService.isConnected()) {
            AuthenticationDialog alertDialog = new AuthenticationDialog();
            alertDialog.setListener(picture -> onPictureAuthenticated(picture));
            alertDialog.show(getParentFragmentManager(), "AUTHENTICATION");
        } else {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The translated message is a format string that receives the new address.
     */
    private void showEmailSentToast(String emailAdress) {
        Toast.makeText(getActivity(), String.format(LocalizationManager.getInstance().translateString("GT_USER_PROFILE_SENT_EMAIL_BODY_MOBILE"), emailAdress), Toast.LENGTH_SHORT).show();
    }

    // FORM FOCUS
    private static void onUsernameFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.clearFocus();
        }
    }

    private static void onFirstNameFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.clearFocus();
        }
    }


    private static void onLastNameFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.clearFocus();
        }
    }

    private void onPictureAuthenticated(String password) {
        if (listener != null) {
            listener.onUserProfileChangePictureClicked();
        }
    }


    /**
     * Reads the email from UsersManager rather than the model and shows workingView until a
     * callback hides it. Specific apps send editor, email and an empty third value; Library and
     * Lms apps send appStudio_id and the email, both through the "v2" API.
     */
    private void requestPasswordReset() {
        APICallback<APIForgotPasswordResponse> callback = new APICallback<APIForgotPasswordResponse>() {
            @Override
            public void onError(APIError error) {
                // a screen left meanwhile has nothing to show the answer on
                if (isAdded()) onPasswordResetError(error);
            }

            @Override
            public void onSuccess(APIResponse<?> result) {
                // Same guard as onError: results arriving after the fragment is removed are
                // dropped.
                if (isAdded()) onPasswordResetResponse(result);
            }
        };

        String email = UsersManager.getInstance().getEmail();

        ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
        workingView.setVisibility(View.VISIBLE);


        switch (configApp.getAppType()) {
            case Specific: {
                APIForgotPasswordParamsV2 params = new APIForgotPasswordParamsV2(ConfigManager.getInstance().getConfigApp().editor,
                        email, "");
                APIManager.getAPI("v2").forgotPassword(params, callback);
            }
            break;
            case Library:
            case Lms: {
                APIForgotPasswordParamsDistrib params = new APIForgotPasswordParamsDistrib(ConfigManager.getInstance().getConfigApp().appStudio_id, email);
                APIManager.getAPI("v2").forgotPassword(params, callback);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Casts the payload to the distrib response for every app type. A services count above 1 adds
     * the already-used notice: 2 shows it, while 1 or null does not. The message names the model's
     * email.
     */
    private void onPasswordResetResponse(APIResponse<?> result) {
        workingView.setVisibility(View.GONE);

        APIForgotPasswordDistribResponse response = (APIForgotPasswordDistribResponse) result.getResponse();
        boolean showInfo = response.services != null && response.services > 1;
        GtAlertDialog alertDialog = new GtAlertDialog().setTitle("@GT_RESET_PASSWORD_EMAIL_SENT_TITLE")
                .setMessage(String.format(LocalizationManager.getInstance().translateString("GT_RESET_PASSWORD_EMAIL_SENT_MSG_MOBILE"), viewModel.getEmail()))
                .setPositiveButton("@GT_OK", (d, v) -> dismissDialog(d, v)).setPositiveButtonStyle(2);
        if (showInfo) {
            alertDialog.setInfo("@GT_ALERT_EMAIL_ALREADY_USED");
        }
        alertDialog.show(getParentFragmentManager(), "RESET PASSWORD");
    }

    private static void dismissDialog(GtAlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private void onPasswordResetError(APIError error) {
        workingView.setVisibility(View.GONE);

        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Hidden inputs never count as changed. A visible input counts as changed when its text
     * differs from the value, so with a null model value even an empty input counts, because
     * "".equals(null) is false.
     */
    private boolean isFieldChanged(TextInputLayout layout, String value) {
        return layout.getVisibility() == View.VISIBLE && !layout.getEditText().getText().toString().equals(value);
    }
}
