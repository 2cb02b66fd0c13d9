/*
 * Application entry point that wires the shared core managers and this app's engines before any
 * screen runs. onCreate registers this object on the event bus and installs a rule for when a
 * screen must restart the app. init then sets up the engines and managers in dependency order.
 * RestartAppEvent sends the user back to the splash screen. SDKManager.initialize is called near
 * the end of init, and its state is what the restart rule checks.
 */
package com.talmelin.gtreader;

import android.util.Log;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.SDKManager;
import com.talmelin.core.analytics.AnalyticsEngineManager;
import com.talmelin.core.analytics.engines.GtEngineAnalytics;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppSSO;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.database.realm.DatabaseManagerRealm;
import com.talmelin.core.database.sqlite.IndexationManagerSqlite;
import com.talmelin.core.dictionary.DictionaryDatabase;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.events.app.RestartAppEvent;
import com.talmelin.core.external.SSOManager;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.AssignmentCorrectionManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.DownloadManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.managers.Installation.InstallationManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.managers.store.StoreManager;
import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.managers.tts.engines.TtsEngineTextToSpeech;
import com.talmelin.core.notifications.NotificationsEngine;
import com.talmelin.gtreader.analytics.engines.FirebaseEngineAnalytics;
import com.talmelin.gtreader.cup.CupMigration;
import com.talmelin.gtreader.notifications.FirebaseNotificationsEngine;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReaderApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// init reads this back through getTargetAPI for both the v2 API service and the analytics
		// endpoint.
		setTargetAPI("https://api.reader.example");

		// Without this registration, the @Subscribe handler below never receives RestartAppEvent.
		EventsManager.getEventBus().register(this);

		SDKManager.getInstance().setRestartAppListener(aClass -> {
			// A restart is needed only when the screen is not the splash screen and the SDK is not
			// yet initialized; for example, a reader screen recreated before init finished gives
			// true, while the splash screen always gives false.
			boolean needRestart = (aClass.toString().contains("Splashscreen") == false && SDKManager.getInstance().isInitialized() == false);
			Log.d("RESTART", "NeedRestart: " + needRestart + "\t" + aClass.toString());
			return needRestart;
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RestartAppEvent event) {
		Log.d("ReaderApplication", "RestartAppEvent");
		// Runs on the main thread because of the subscription mode, so it can drive view changes
		// from the event's activity.
		WorkflowManager.getInstance().displayView(event.getActivity(), "splashscreen", true);
	}

	@Override
	public boolean init() {

		// setEngine, then init, then defaults: init assigns the engine's Remote Config instance,
		// which setDefaultValues dereferences.
		RemoteConfigManager.getInstance().setEngine(new FbRemoteConfig());
		RemoteConfigManager.getInstance().getEngine().init();
		RemoteConfigManager.getInstance().getEngine().setDefaultValues(R.xml.remote_config_defaults);

		// Migration runs before any manager below reads stored data.
		if (CupMigration.needMigration(getApplicationContext()))
			CupMigration.migrate(getApplicationContext());

		WorkflowManager.getInstance().setAppPackage("com.talmelin.gtreader");

		// set current api
		APIManager.addAPI("v2", new APIServiceV2(getTargetAPI()));
		// The key must match the one registered on the line above.
		APIManager.setCurrentAPI("v2");

		// set current db manager
		DatabaseManager.addManager(this, new DatabaseManagerRealm());
		DatabaseManager.addManager(this, new IndexationManagerSqlite(getApplicationContext()));
		DatabaseManager.addManager(this, new UserPreferences());

		// init contentManager
		ContentManager.getInstance().init(this);

		// Download manager
		DownloadManager.getInstance().init(getApplicationContext());
		InstallationManager.getInstance().init(getApplicationContext());

		// init configApp
		ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

		// Disable configbook v3
		configApp.screens.reader.features.disableConfigBookV3 = true;

		// Install assets books to disk
		ContentManager.getInstance().installAssetsBooksToDisk(getApplicationContext());

		// Init user manager
		UsersManager.getInstance().init(this, configApp.screens.login.token_validity_period.getValue());

		// AccessibilityManager
		AccessibilityManager.getInstance().loadConfig(getApplicationContext());

		// set the tts engine
		TtsManager.getInstance().setEngine(new TtsEngineTextToSpeech());

		// Init reader engine, after "disableConfigBookV3" is set
		ReaderEngine.getInstance().init(getApplicationContext());

		// Sync states, then the sending of assignment answers when an exercise closes
		SynchronizationManager.init();
		AssignmentCorrectionManager.getInstance().init();

		// Analytics
		AnalyticsEngineManager.getInstance().init();
		// The first-party analytics engine is registered only when enabled, and it posts to the
		// same target API as the rest of the app.
		if (ConfigManager.getInstance().getInternalConfig().enableAnalytics) {
			GtEngineAnalytics gtEngineAnalytics = new GtEngineAnalytics(getApplicationContext());
			gtEngineAnalytics.setEndPoint(getTargetAPI());
			AnalyticsEngineManager.getInstance().register(gtEngineAnalytics);
		}
		if (ConfigManager.getInstance().getInternalConfig().enableFirebaseAnalytics) {
		    AnalyticsEngineManager.getInstance().register(new FirebaseEngineAnalytics(getApplicationContext()));
		}

		// LMS apps: set shelf to enabled
		if (configApp.getAppType() == ConfigApp.AppType.Lms) {
			// Applied to the shared ConfigApp instance, so screens read the overridden value.
			configApp.screens.shelf.enabled = true;
		}

		// deactivate messaging for this app package
		if (getApplicationContext().getPackageName().equals("com.talmelin.cfdtetmoi")) {
			// Messaging is switched off only when the running package name equals this single
			// value.
			configApp.screens.messaging.enabled = false;
		}

		//Check Notifications
		if (configApp.features.notifications.getValue()) {
			// Both notification engines start only when the notifications feature is on; the app
			// icon is passed for notifications.
			NotificationsEngine.getInstance().init(getApplicationContext(), getApplicationInfo().icon);
			FirebaseNotificationsEngine.getInstance().init(getApplicationContext());
		}

		// Automatic Terms and conditions
		TermsAndConditionsManager.getInstance().init();

		// init active sso (if present)
		ConfigAppSSO ssoConfig = configApp.getCurrentSSO();
		// SSO is optional; a failure to initialize it is printed and swallowed, so startup
		// continues without it.
		if (ssoConfig != null) {
			try {
				// init
				SSOManager.init(ssoConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Indexation
		IndexationManager.getInstance();

		// Store
		StoreManager.getInstance().init();

		// Copy dictionary if needed
		if (ConfigManager.getInstance().getConfigApp().features.dictionary.getValue()) {
			DictionaryDatabase.copyDbOnDevice(getApplicationContext());
		}

		// Init in-app purchases
		if (configApp.features.store.getValue())
			InAppManager.getInstance().init(getApplicationContext());

		// Done after every manager above is set up; the restart rule in onCreate checks
		// isInitialized.
		SDKManager.getInstance().initialize(true);

		// Call base after all managers are initialized
		super.init();
		// Always reports success; errors thrown by the calls above propagate instead, except the
		// caught SSO one.
		return true;
	}
}
