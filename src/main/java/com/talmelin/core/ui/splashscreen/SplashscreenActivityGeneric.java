/*
 * Splash screen activity that brands itself from the app config, initializes the application if
 * needed, fetches remote config and then hands off to the workflow's next view. onCreate reads the
 * launch extras and inflates the binding. Every onStart re-applies branding and, when
 * showNextScreen is set, either runs init on a background thread, keeping the splash up for at
 * least one second, or goes straight to the remote fetch. Both fetch outcomes move on to the next
 * view; a success with a communication pending first flags it and posts an event, which is posted
 * again as sticky one second later. Other event handlers write installation, data-securing or
 * plain messages into the message line.
 */
package com.talmelin.core.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.SDKManager;
import com.talmelin.core.databinding.SplashscreenActivityGenericBinding;
import com.talmelin.core.events.SplashscreenMsgEvent;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.content.SecuringDataEvent;
import com.talmelin.core.events.installation.NewInstallationEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.remoteconfig.IRemoteConfigEngine;
import com.talmelin.core.managers.remoteconfig.RemoteConfigCommunicationEvent;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ImageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashscreenActivityGeneric extends BaseActivity {
	private static String logTag = "SplashScreen";

	private boolean showNextScreen;
	private SplashscreenActivityGenericBinding binding;

	/******************** AppLifecycleCallbacks (Begin) ********************/
	protected BaseApplication getApplicationInstance() {
		return BaseApplication.getInstance();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.applyBranding();
		Log.d(SplashscreenActivityGeneric.logTag, "onStart");
		// With showNextScreen false the activity only shows its branding and never moves on by
		// itself.
		if (this.showNextScreen) {
			if(!SDKManager.getInstance().isInitialized()) {
				// Init application and proceed
				initAppAndProceed();
			} else {
				// When the SDK is already initialized, as on a later onStart, init is skipped and
				// only remote config is fetched.
				fetchRemoteConfig();
			}
		}
	}

	/******************** AppLifecycleCallbacks (End) ********************/

	private void initAppAndProceed() {
		// Do an asynchronous operation to initialize application
		Thread thread = new Thread(){
			@Override
			public void run() {
				// The start time is taken before init, so the one-second minimum counts the init
				// time too.
				long startTime = System.currentTimeMillis();

				// Init application
				if(getApplicationInstance().init()) {
					// Make sure the splashscreen is displayed for a least some time.
					long elapsedTime = System.currentTimeMillis() - startTime;
					// For example, an init taking 300 ms leads to a 700 ms sleep; one taking 1000
					// ms or more leads to no sleep.
					if (elapsedTime < 1000) {
						try {
							Thread.sleep(1000 - elapsedTime);
						} catch (InterruptedException e) {
							// Internal error, proceed anyways
							e.printStackTrace();
						}
					}
					// This fetch starts from the worker thread, not the UI thread.
					fetchRemoteConfig();
				}
				else {
					// The error path shows a Toast and finishes the activity, so it is posted to
					// the UI thread.
					SplashscreenActivityGeneric.this.runOnUiThread(() -> showInitError());
				}
			}
		};
		thread.start();
	}

	private void fetchRemoteConfig() {
		RemoteConfigManager.getInstance().fetch(this, new IRemoteConfigEngine.IFetchResult() {

			@Override
			public void onFailed() {
				// A failed fetch does not block the launch; the app moves on with the config it
				// has.
				proceedToNextView();
			}

			@Override
			public void onSucceeded(boolean isNewVersion) {
				if (RemoteConfigManager.getInstance().getCommunication() != null) {
					// The communication is flagged before the event is posted, so the event's
					// subscribers find it already marked for display.
					RemoteConfigManager.getInstance().needToDisplayCommunication(true);
					EventsManager.getEventBus().post(new RemoteConfigCommunicationEvent());
				}

				proceedToNextView();
			}
		});
	}

	private void proceedToNextView() {
		// Both fetch callbacks pass through here, so the next view opens only when this launch
		// asked to move on.
		if (showNextScreen) {
			WorkflowManager.getInstance().displayNextView(this, "splashscreen", true);
		}
	}

	private void applyBranding() {
		// The version text is always opaque black, whatever the configured colors are.
		binding.version.setTextColor(0xFF000000);
		this.setAppVersion(ApplicationUtils.getVersion(this));

		this.applyBackgroundColor();
		this.loadBackgroundImage();
		this.loadLogoImage();
	}

	private void applyBackgroundColor() {
		int backgroundColor = ConfigManager.getInstance()
				.getConfigApp().screens.splashscreen.templates.generic.backgroundColor.getValue();
		binding.splashscreenContainer.setBackgroundColor(backgroundColor);
	}

	private void loadBackgroundImage() {
		String backgroundImageUrl = ConfigManager.getInstance()
				.getConfigApp().screens.splashscreen.templates.generic.backgroundImage.getValue();
		ImageUtils.asyncLoadImageIntoImageView(this, backgroundImageUrl, this.getBackgroundImage(), 0);
	}

	private void loadLogoImage() {
		String logo = ConfigManager.getInstance()
				.getConfigApp().screens.splashscreen.templates.generic.logo.getValue();
		// The logo is looked up by resource name, unlike the background, which is loaded from a
		// URL.
		ImageUtils.asyncLoadImageIntoImageViewByResName(this, logo, this.getLogoImage());
	}

	public ImageView getBackgroundImage() {
		return binding.backgroundImage;
	}
	public ImageView getLogoImage() {
		return binding.logoImage;
	}
	public TextView getMessageView() { return binding.message; }
	public TextView getVersionView() {
		return binding.version;
	}

	/******************** Activity lifecycle (Begin) ********************/
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(SplashscreenActivityGeneric.logTag, "onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			final String targetApi = intent.getExtras().getString("targetApi");
			if (targetApi != null) {
				getApplicationInstance().setTargetAPI(targetApi);
			}

			// Bundle.getBoolean gives false when the key is absent, so whenever extras exist test
			// mode is set, to false if the extra is missing.
			final Boolean isTestMode = intent.getExtras().getBoolean("testMode");
			if (isTestMode != null) {
				getApplicationInstance().enableTestMode(isTestMode);
			}
		}

		binding = SplashscreenActivityGenericBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Defaults to true, so a normal launch moves on; passing false keeps the splash on screen.
		this.showNextScreen = this.getIntent().getBooleanExtra("showNextScreen", true);
	}
	/******************** Activity lifecycle (End) ********************/

	/******************** BaseView (Begin) ********************/
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfigChangedEvent event) {
		// A config change re-reads the enabled flag and re-applies colors, images and version
		// text.
		this.setUI();
		this.applyBranding();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RemoteConfigCommunicationEvent event) {
		// The handler runs on the main thread, and this runnable goes to that thread's looper;
		// after the one-second delay the event is posted sticky, so subscribers that register
		// after the post still receive it.
		new Handler().postDelayed(()->postCommunicationSticky(event),1000);
	}

	private static void postCommunicationSticky(RemoteConfigCommunicationEvent event) {
		EventsManager.getEventBus().postSticky(event);
	}

	@Override
	public void setUI() {
		if(!this.showNextScreen) {
			// isEnabled is taken from the config only when this splash is not moving on to the
			// next view.
			this.isEnabled = ConfigManager.getInstance().getConfigApp().screens.splashscreen.enabled;
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LanguageChangedEvent event)
	{
		// Do nothing
	}

	public void setAppVersion(String text) {
		// A null version hides the version line instead of showing empty text.
		if (text == null) {
			this.getVersionView().setVisibility(View.GONE);
		}
		else {
			if (this.getVersionView() != null) {
				this.getVersionView().setVisibility(View.VISIBLE);
				this.getVersionView().setText(text);
			}
		}
	}
	/******************** BaseView (End) ********************/

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NewInstallationEvent event) {
		// Only installations with an empty source put their id in the message line.
		if (event.getSource().isEmpty()) {
			this.getMessageView().setText(event.getId());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SecuringDataEvent event) {
		// The total check avoids division by zero; multiplying before dividing keeps the integer
		// percentage, e.g. 3 of 8 gives 300 / 8 = 37.
		if (event.getTotal() > 0) {
			this.getMessageView().setText(String.format(
				LocalizationManager.getInstance().translateString("GT_INTERNAL_OPTIMIZING_DATA_SECURITY"),
				(Integer)(event.getCurrent() * 100 / event.getTotal())
			));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SplashscreenMsgEvent event) { this.getMessageView().setText(event.getMessage()); }

	private void showInitError() {
        String errorMessage = "An error occured during initialization. The application can't be launched.";

		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		// The activity is finished right after the toast, since the app cannot run without a
		// successful init.
		this.finish();
	}
}
