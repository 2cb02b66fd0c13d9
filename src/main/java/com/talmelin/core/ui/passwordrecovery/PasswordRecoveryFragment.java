/*
 * Shows the recovery form: email field, send, cancel and OK buttons, title, subtitle and a note.
 * onAttach registers the fragment with the event bus and requires the host context to implement
 * the listener interface; send clicks are forwarded to it. onCreateView inflates the layout, binds
 * the views and applies the config. That step styles everything with the theme's primary color,
 * hides OK and the note, and localizes the view tree. The host then drives later states:
 * showProgress toggles the spinner, and emailSent switches to the sent state and sets the flag
 * read through emailHasBeenSent. Config events rebind and restyle, language events relocalize, and
 * onDetach unregisters and drops the listener.
 */
package com.talmelin.core.ui.passwordrecovery;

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

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppPasswordRecovery;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.EmailUtils;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PasswordRecoveryFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. bindViews wires the send button only while it is
     * non-null.
     */
    private OnPasswordRecoveryFragmentInteractionListener listener;

    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout beforeSendLayout;
    private View progressView;
    private View noteLayout;
    private TextInputLayout emailInput;
    private Button sendButton;
    private Button cancelButton;
    private Button okButton;

    /**
     * Read from the "email" argument in onCreate and used to prefill the field in applyConfig. It
     * stays null when the fragment was created without arguments.
     */
    private String initialEmail;
    /**
     * Set to true only by emailSent(); nothing in this class resets it.
     */
    private boolean emailSent = false;

    /**
     * The host context must implement this, otherwise onAttach throws.
     */
    public interface OnPasswordRecoveryFragmentInteractionListener {
        void onRegisterClick();
        void onSendClick();
    }

    public PasswordRecoveryFragment() {}

    /**
     * This single theme color tints the input, the buttons and the note icon.
     */
    private int getPrimaryColor() {
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Stores the email under "email", the key onCreate reads back.
     */
    public static PasswordRecoveryFragment newInstance(String email) {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);

        return fragment;
    }

    public boolean emailHasBeenSent() {
        return emailSent;
    }

    /**
     * Hides the form and shows the title, even if hideTitle or applyConfig had hidden it. The
     * translated sent message is used as a format string, with the currently typed email as its
     * argument.
     */
    public void emailSent(boolean hasNote) {
        emailSent = true;
        beforeSendLayout.setVisibility(View.GONE);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(LocalizationManager.getInstance().translateString("GT_RESET_PASSWORD_EMAIL_SENT_TITLE"));
        subtitleView.setText(String.format(LocalizationManager.getInstance().translateString("GT_RESET_PASSWORD_EMAIL_SENT_MSG_MOBILE"), getEmail()));

        okButton.setVisibility(View.VISIBLE);

        // Si le backend à renvoyé `services` et que la valeur est `> 1`.
        if(hasNote) {
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    public String getEmail() {
        // Reads the live text of the bound edit text, so it needs onCreateView to have run.
        return emailInput.getEditText().getText().toString();
    }

    public TextInputLayout getEmailView() {
        return emailInput;
    }

    public View getProgressView() {
        return progressView;
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated attach from failing.
        if(!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        if (context instanceof OnPasswordRecoveryFragmentInteractionListener) {
            listener = (OnPasswordRecoveryFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnValuesFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialEmail = getArguments().getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because bindViews, applyConfig and both event handlers search it again
        // later.
        rootView = inflater.inflate(R.layout.password_recovery_fragment, container, false);

        bindViews();
        applyConfig();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventsManager.getEventBus().unregister(this);
        listener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Rebinds from the same rootView and reruns applyConfig. That hides the OK button and the
        // note again, even after an email was sent.
        bindViews();
        applyConfig();
    }

    public void showProgress(boolean show) {
        getProgressView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.heading_title);
        subtitleView = (TextView) rootView.findViewById(R.id.heading_subtitle);
        beforeSendLayout = (LinearLayout) rootView.findViewById(R.id.before_send);
        noteLayout = rootView.findViewById(R.id.noteLayout);
        emailInput = (TextInputLayout) rootView.findViewById(R.id.til_email);
        progressView = rootView.findViewById(R.id.action_progress);
        sendButton = (Button) rootView.findViewById(R.id.send_email);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        okButton = (Button) rootView.findViewById(R.id.ok);

        // The cancel and OK buttons both end in the activity's onBackPressed. Only send reaches
        // the listener.
        if (listener != null) {
            sendButton.setOnClickListener(v -> onSendButtonClicked(v));
        }

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        okButton.setOnClickListener(v -> onBackClick(v));
    }

    private void onCancelClick(View view) {
        getActivity().onBackPressed();
    }

    private void applyConfig() {
        ConfigAppPasswordRecovery config = ConfigManager.getInstance().getConfigApp().screens.passwordRecovery;

        int primaryColor = getPrimaryColor();
        int textColor = config.templates.generic.textcolor2.getValue();

        emailInput.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        emailInput.setBoxStrokeColor(primaryColor);
        emailInput.setHintTextColor(ColorStateList.valueOf(primaryColor));

        // Validates on every change: empty gives "required", a bad format gives "invalid", and
        // anything else clears the error. The prefill below also fires it, so a passed-in email is
        // checked at once.
        emailInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    PasswordRecoveryFragment.this.emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
                } else if (!EmailUtils.isValidEmail(s.toString())) {
                    PasswordRecoveryFragment.this.emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_INVALID_MSG"));
                } else {
                    PasswordRecoveryFragment.this.emailInput.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Pré-remplir avec l'email reçu en argument.
        if(initialEmail != null) {
            emailInput.getEditText().setText(initialEmail);
        }

        String headerTitle = config.headerTitle.getValue();
        String headerSubtitle = config.headerSubtitle.getValue();

        // Titre
        if (titleView != null && !headerTitle.isEmpty()) {
            titleView.setTextColor(textColor);
            titleView.setTag("@" + headerTitle);
        } else if(titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        // Sous-titre
        if (subtitleView != null && !headerSubtitle.isEmpty()) {
            subtitleView.setTextColor(textColor);
            subtitleView.setTag("@" + headerSubtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // Cancel is shown only on tablets; on phones the action bar's home button is the way back.
        if(!Metrics.isTablet(getContext())) {
            cancelButton.setVisibility(View.GONE);
        }

        // OK stays hidden until emailSent shows it.
        okButton.setVisibility(View.GONE);

        // Color
        sendButton.setBackgroundTintList(ColorUtils.getColorStateList(getActivity(), primaryColor));
        cancelButton.setTextColor(primaryColor);
        okButton.setTextColor(primaryColor);

        // Icône dans le note.
        ImageView noteIcon = (ImageView) rootView.findViewById(R.id.iconNote);
        ViewUtils.setImageColorFilter(primaryColor, noteIcon);

        // Cacher la Note.
        noteLayout.setVisibility(View.GONE);

        // Langue.
        LocalizationManager.getInstance().localizeView(rootView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        // Only relocalizes the existing views; the colors and the visibility are left as they are.
        LocalizationManager.getInstance().localizeView(rootView);
    }

    private void onSendButtonClicked(View view) {
        // Reached only through the click listener that bindViews sets while a listener is
        // attached.
        listener.onSendClick();
    }
}
