package com.talmelin.comptia;

import static org.junit.Assert.assertEquals;

import com.talmelin.core.config.v4.app.ConfigAppSSO;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.gtreader.AppHarness;
import com.talmelin.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SSO login with config.json's ssos listing the comptia SSO (set here, as its endpoint is the
 * stand-in's, whose port is chosen at run time): the login form's email and password go through the
 * identity provider's stand-in, and the app ends logged in with a session the backend knows.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOManagerTest {

    @Test
    public void logsInThroughTheIdentityProvider() throws Exception {
        // Port 0 lets the system pick a free port, so the SSO endpoint can only be built after
        // start.
        BackendServer server = BackendServer.start(0);
        ConfigAppSSO sso = new ConfigAppSSO();
        sso.id = "comptia";
        sso._default = true;
        sso.endpoint = server.baseUrl() + "/sso/start/gtreader";
        // Added before launch so the app sees the SSO when it starts.
        ConfigManager.getInstance().getConfigApp().ssos.add(sso);
        try (AppHarness app = AppHarness.launch(server)) {
            LoginActivityGeneric login = app.waitFor(LoginActivityGeneric.class);
            login.getLoginFragment().getTilEmail().getEditText().setText("ann@reader.example");
            login.getLoginFragment().getTilPassword().getEditText().setText("wrong-pass");
            AppHarness.view(login, "btSignIn").performClick();
            // Login is asynchronous, so the app is driven until the error appears.
            app.drive(() -> login.getLoginFragment().getTilEmail().getError() != null);
            assertEquals(StringUtils.getString("GT_ALERT_INVALID_USERNAME_PWD_MSG"), login.getLoginFragment().getTilEmail().getError().toString());

            // The right password must then reach the desk.
            app.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            assertEquals("1001", UsersManager.getInstance().getUserId());
            // A 200 proves the token the app holds is a session the backend knows.
            assertEquals(200, app.http("GET", "/ap/users/getByToken?aptoken=" + UsersManager.getInstance().getUserToken(), null));
        }
    }
}
