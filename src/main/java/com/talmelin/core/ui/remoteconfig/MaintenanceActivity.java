package com.talmelin.core.ui.remoteconfig;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talmelin.core.databinding.MaintenanceActivityBinding;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.remoteconfig.IRemoteConfigEngine;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.managers.remoteconfig.RemoteConfigParameter;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.StringUtils;

/**
 * Display the maintenance message, with a possible refresh button to retry connection.
 */
public class MaintenanceActivity extends BaseActivity {

    private static String logTag = "Maintenance";

    /**
     * UI of the activity. Use of view bindings
     */
    private MaintenanceActivityBinding binding;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");

        // The base class runs after logging, before orientation and content are set.
        super.onCreate(savedInstanceState);

        // Tablets keep their free rotation; only smaller screens are locked to portrait.
        if (!Metrics.isTablet(this)) {
            // on smartphone, force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Initialize the view through binding
        binding = MaintenanceActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public void setUI() {

        String appLanguage = LocalizationManager.getInstance().getCurrentLanguage();

        RemoteConfigParameter config = RemoteConfigManager.getInstance().getMaintenance();

        // Overview mode with a wide viewport scales the HTML body to fit the screen width.
        binding.message.getSettings().setLoadWithOverviewMode(true);
        binding.message.getSettings().setUseWideViewPort(true);
        binding.message.loadData(RemoteConfigManager.getString(config.content.body, appLanguage), "text/html", "UTF-8");

        String refresh = RemoteConfigManager.getString(config.content.actions.refresh, appLanguage);
        // Without a refresh text the button is hidden and the screen offers no way to retry.
        if (StringUtils.isBlank(refresh)) {
            binding.refresh.setVisibility(View.GONE);
        }
        else {
            binding.refresh.setText(refresh);
        }
        // The listener is set even when the button is hidden; it then just can't be clicked.
        binding.refresh.setOnClickListener(v -> fetchConfig(v));

    }

    /**
     * Language changes are ignored here, so the texts stay in the language read in setUI.
     */
    @Override
    public void onEvent(LanguageChangedEvent event) {
        // nothing
    }

    /**
     * Fetch the remote config again and leave the maintenance screen if it is over
     * @param v The button we clicked to start the reload
     */
    private void fetchConfig(View v) {
        RemoteConfigManager.getInstance().fetch(this, new IRemoteConfigEngine.IFetchResult() {
            @Override
            public void onSucceeded(boolean changed) {
                // A null maintenance after a fetch means it is over; while it lasts the screen
                // stays as is.
                if (RemoteConfigManager.getInstance().getMaintenance() == null) {
                    // no more maintenance, we can get back to the app.
                    // force a logout
                    UsersManager.getInstance().internalLogout(MaintenanceActivity.this);
                    // get back to "login" view
                    WorkflowManager.getInstance().displayView(MaintenanceActivity.this, "login", true);
                }
            }

            // A failed fetch leaves the screen unchanged; the user may tap refresh again.
            @Override
            public void onFailed() {
                // nothing
            }
        });
    }

    /**
     * Config changes are ignored; the maintenance state is only checked after a refresh fetch.
     */
    @Override
    public void onEvent(ConfigChangedEvent event) {
        // nothing
    }

}
