/*
 * Checks that the app config loads from the bundled assets and drives navigation. setUp
 * initialises localization before the config manager. One test reads the parsed workflow, a themed
 * splash colour and translated strings. The other checks which activity classes are started for
 * view names, both by the workflow and by the app config.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;

import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppSplashscreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Before
    public void setUp() {
        // Localization is set up before ConfigManager, in the same order as the app's start.
        // ConfigManager.init must return true, or each test stops here.
        Application app = RuntimeEnvironment.getApplication();
        // As BaseApplication.onCreate does.
        LocalizationManager.getInstance().init(app);
        assertTrue(ConfigManager.getInstance().init(app));
    }

    @Test
    public void startConfigIsReadFromTheAssets() {
        ConfigApp config = ConfigManager.getInstance().getConfigApp();
        // The workflow is the config's list of view names, compared in order.
        assertEquals(Arrays.asList("splashscreen", "login", "desk", "reader"), config.getWorkflow());

        // "@primaryColor" resolves through the theme that config.json sets.
        ConfigAppSplashscreen.Generic splash = config.screens.splashscreen.templates.generic;
        // The cast unboxes what getValue returns, so the resolved theme colour is compared as a
        // plain int.
        assertEquals(Color.rgb(0x1E, 0x6B, 0xB8), (int) splash.backgroundColor.getValue());
        assertEquals("app_logo", splash.logo.getValue());

        // lang_en.json overrides core/langs/lang_en.json, which holds the rest.
        LocalizationManager strings = LocalizationManager.getInstance();
        assertEquals("Welcome to GT Reader", strings.translateString("en", "GT_AUTH_LOGIN_HEADER_TITLE"));
        // A key the app's override lacks falls back to the core language file, here for French.
        assertEquals("Tous", strings.translateString("fr", "GT_CONTENT_TAB_ALL"));
    }

    @Test
    public void loginViewResolvesToTheGenericLoginActivity() {
        // A bare created Activity is enough, since the started intent is only read from its shadow
        // and nothing is launched.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        WorkflowManager.getInstance().displayView(activity, "login", false);
        assertEquals("com.talmelin.core.ui.login.LoginActivityGeneric",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The app config launches its screens by the same names.
        ConfigManager.getInstance().getConfigApp().launchView(activity, "passwordRecovery");
        // getNextStartedActivity takes intents off the queue in order, so this reads the second
        // start and not the login one.
        assertEquals("com.talmelin.core.ui.passwordrecovery.PasswordRecoveryActivityGeneric",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
