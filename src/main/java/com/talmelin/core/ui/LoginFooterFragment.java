/*
 * Builds the login screen footer: contact, terms and privacy links, plus a language spinner when
 * translation is enabled. onCreateView inflates the view binding, reads ConfigApp, wires the links
 * and hides each one the config leaves empty. It then fills the spinner from the configured
 * languages and selects the current one. The initialLanguageSelected flag keeps that programmatic
 * selection, and later ones made by updateLanguage, from being reported as a user change. The
 * binding only exists between onCreateView and onDestroyView.
 */
package com.talmelin.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.databinding.LoginFooterFragmentBinding;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.CustomerSupportManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.PrivacyPolicyManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.ui.login.LanguageListAdapter;

public class LoginFooterFragment extends Fragment {
    private ConfigApp configApp;
    private LoginFooterFragmentBinding binding;
    /**
     * False until the spinner delivers a selection that should not be counted as a user change.
     * Once it is true, each further selection calls languageChangedBeforeLogin.
     */
    private boolean initialLanguageSelected;
    /**
     * Created only when translation is enabled; otherwise it stays null, which is why
     * updateLanguage returns early in that case.
     */
    private LanguageListAdapter languageAdapter;

    ///////////////////////////////////////////////////
    //
    // Fragment (par défaut) :
    //
    ///////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the root view and the framework
        // attaches it to the container.
        View view = (binding = LoginFooterFragmentBinding.inflate(inflater, container, false)).getRoot();

        configApp = ConfigManager.getInstance().getConfigApp();

        binding.contact.setOnClickListener(v -> onContactClick(v));
        binding.termsAndConditions.setOnClickListener(v -> onTermsClick(v));
        binding.privacyPolicy.setOnClickListener(v -> onPrivacyPolicyClick(v));

        // Gestion des langues :
        if(LocalizationManager.getInstance().isTranslationEnabled()) {
            languageAdapter = new LanguageListAdapter(getActivity(), configApp.languages);

            binding.spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first callback comes from the programmatic setSelection below; it only
                    // sets the flag. Every later pick is recorded as a language change made before
                    // login, and all picks set the current language.
                    if (initialLanguageSelected) {
                        UserPreferencesManager.languageChangedBeforeLogin();
                    }
                    else {
                        initialLanguageSelected = true;
                    }

                    // The position indexes configApp.languages directly, which is valid because
                    // the adapter is built from that same list.
                    LocalizationManager.getInstance().setCurrentLanguage(LoginFooterFragment.this.configApp.languages.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            binding.spinnerLanguage.setAdapter(languageAdapter);
            // Cleared just before the programmatic selection, so the callback it produces is
            // treated as the initial one.
            initialLanguageSelected = false;
            binding.spinnerLanguage.setSelection(languageAdapter.getPosition(LocalizationManager.getInstance().getCurrentLanguage()));
        }
        else {
            // INVISIBLE keeps the spinner's layout space, unlike the GONE used for the links.
            binding.spinnerLanguage.setVisibility(View.INVISIBLE);
        }

        // getContact() and getPrivacyPolicy() are called directly, so the config must return
        // non-null values for both; terms are hidden on null instead of on empty.
        if (configApp.getContact().isEmpty() == true) {
            binding.contact.setVisibility(View.GONE);
        }

        if (configApp.getTermsAndConditions() == null) {
            binding.termsAndConditions.setVisibility(View.GONE);
        }

        if (configApp.getPrivacyPolicy().isEmpty() == true) {
            binding.privacyPolicy.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here means updateLanguage must not be called between onDestroyView
        // and the next onCreateView.
        binding = null;
    }

    ///////////////////////////////////////////////////
    //
    // LoginFooterFragment (custom) :
    //
    ///////////////////////////////////////////////////
    public void updateLanguage() {
        if(!LocalizationManager.getInstance().isTranslationEnabled()) return;

        // Re-arm the flag when the selection will move, so the re-selection below is not reported
        // as a user change. It must run after onCreateView, while binding is non-null.
        int position = languageAdapter.getPosition(LocalizationManager.getInstance().getCurrentLanguage());
        // When the position is unchanged the spinner delivers no new selection, so the flag is
        // left alone; clearing it would make the user's next real pick go unreported.
        if (binding.spinnerLanguage.getSelectedItemPosition() != position) {
            initialLanguageSelected = false;
        }
        // Refreshes the spinner's rows from the adapter before the selection moves.
        languageAdapter.notifyDataSetChanged();
        binding.spinnerLanguage.setSelection(position);
    }

    private void onContactClick(View view) {
        CustomerSupportManager.displayCustomerSupport(getActivity());
    }

    private void onTermsClick(View view) {
        // Any exception from opening the terms is caught and shown as a long toast instead of
        // propagating.
        try {
            TermsAndConditionsManager.displayTermsAndConditions(getActivity());
        }
        catch (Exception e) {
            Toast.makeText(getContext(), "Unable to open terms and conditions", Toast.LENGTH_LONG).show();
        }
    }

    private void onPrivacyPolicyClick(View view) {
        // Failures are handled the same way as for the terms link.
        try {
            PrivacyPolicyManager.displayPrivacyPolicy(getActivity());
        }
        catch (Exception e) {
            Toast.makeText(getContext(), "Unable to open tprivacy policy", Toast.LENGTH_LONG).show();
        }
    }
}
