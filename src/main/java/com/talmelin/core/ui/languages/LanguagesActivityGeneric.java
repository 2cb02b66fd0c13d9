/*
 * Shows the configured languages as a single-choice list and marks the current one. A tap sets the
 * localization manager's language, saves it to user preferences and closes the screen.
 * selectLanguage indexes the config field set in onCreate, so clicks rely on onCreate having
 * finished setup. Config and language change events are received but ignored.
 */
package com.talmelin.core.ui.languages;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.StringUtils;

public class LanguagesActivityGeneric extends BaseActivity {
    private ConfigApp config;
    private LanguagesListAdapter listAdapter;

    // List
    private void selectLanguage(AdapterView parent, View view, int position, long id) {
        // The adapter is built from this same config.languages list, so a list position maps
        // directly to an entry here.
        String selectedLanguage = config.languages.get(position);
        LocalizationManager.getInstance().setCurrentLanguage(selectedLanguage);
        UserPreferencesManager.saveLanguage(selectedLanguage, true);
        // Sets the title again after the language switch, so the lookup uses the new language.
        setActionBarTitle(StringUtils.getString("GT_LANGUAGES_TITLE"));
        listAdapter.setSelection(position);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a restart is needed, setup stops before any view exists, and config and listAdapter
        // stay null.
        if (needRestartApp()) {
            return;
        }

        setContentView(R.layout.activity_language_generic);
        setupActionBar(true);
        getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance().translateString("GT_LANGUAGE_BACK_BUTTON_ACCESS_LABEL"));
        setActionBarTitle(StringUtils.getString("GT_LANGUAGES_TITLE"));
        config = ConfigManager.getInstance().getConfigApp();

        ListView listView = (ListView) findViewById(R.id.languages_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(android.R.color.holo_blue_light);
        listAdapter = new LanguagesListAdapter(this, config.languages);
        listView.setOnItemClickListener((parent, view, position, id) -> selectLanguage(parent, view, position, id));
        listView.setAdapter(listAdapter);
        // If the current language is not in the config list, getPosition returns -1.
        // setSelection(-1) then returns early because -1 is already stored, so no row is marked.
        listAdapter.setSelection(listAdapter.getPosition(LocalizationManager.getInstance().getCurrentLanguage()));
    }

    @Override
    public void setUI() {
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.filters.isEnabled();
    }

    @Override
    public void onEvent(ConfigChangedEvent event) {
    }

    @Override
    public void onEvent(LanguageChangedEvent event) {
    }
}
