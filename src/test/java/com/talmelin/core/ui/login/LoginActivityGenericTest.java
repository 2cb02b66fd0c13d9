/*
 * Tests login, keeping the session and logout on LoginActivityGeneric against the seeded backend.
 * submit types into the login fragment's email and password fields and clicks sign in. stored
 * reads the last logged user kept by the "User" database category, which the tests expect to be
 * null after logout. The three tests cover a plain sign-in, a restart that keeps the session until
 * logout from the desk menu, and error paths: a blank password, a wrong password, an account not
 * yet validated, an account of another app that gets linked, and a logout while the server is
 * closed.
 */
package com.talmelin.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.database.core.IDatabaseUser;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.UserCredentials;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Log in, stay logged in and log out, from the app's start against the backend stand-in (seed.json accounts). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityGenericTest {

    /**
     * Text is set straight on the layouts' EditTexts, and validation happens only through the
     * btSignIn click.
     */
    static void submit(LoginActivityGeneric login, String email, String password) {
        login.getLoginFragment().getTilEmail().getEditText().setText(email);
        login.getLoginFragment().getTilPassword().getEditText().setText(password);
        AppHarness.view(login, "btSignIn").performClick();
    }

    /**
     * The database manager is looked up by category name and cast to IDatabaseUser;
     * loadLastLoggedUser returns the credentials kept on the device.
     */
    static UserCredentials stored(android.content.Context c) {
        return ((IDatabaseUser) DatabaseManager.getManagerByCategory("User")).loadLastLoggedUser(c);
    }

    @Test
    public void logsInToTheDeskAndStoresTheSession() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            app.waitFor(LoginActivityGeneric.class);
            // Recreating before logIn makes the sign-in go through the new activity instance's
            // form.
            app.recreate(); // recreated (a rotation on a tablet), the form still signs in
            DeskActivityGeneric desk = app.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            UserCredentials user = stored(desk);
            // The stored id is the seeded reader's, and the stored token must equal the one
            // UsersManager holds in memory.
            assertEquals("1001", user.getUserId());
            assertEquals(UsersManager.getInstance().getUserToken(), user.getToken());
            // the stored session is a secret: it goes to no log line
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(user.getToken()));
            // The backend still accepts the stored token: a user lookup with it answers 200.
            assertEquals(200, app.http("GET", "/v1/reader/users/1001?aptoken=" + user.getToken(), null));
        }
    }

    @Test
    public void staysLoggedInAfterARestartUntilLoggedOutFromTheDesk() throws Exception {
        // Not in try-with-resources: restart hands over to a second harness, and only that one is
        // scoped by the try.
        AppHarness app = AppHarness.launch();
        app.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
        String token = UsersManager.getInstance().getUserToken();
        try (AppHarness again = app.restart()) {
            DeskActivityGeneric desk = again.waitFor(DeskActivityGeneric.class);
            // The desk opens after restart without a new login, and UsersManager holds the same
            // token, so the session was restored from storage.
            assertEquals(token, UsersManager.getInstance().getUserToken());
            again.pressMenu(desk, "action_logout");
            again.waitFor(LoginActivityGeneric.class);
            assertNull(stored(desk));
            assertTrue(!UsersManager.getInstance().hasLoggedUser());
            // After logout the old token gets 400 from the backend, so logout also ends the
            // session on the server.
            assertEquals(400, again.http("GET", "/v1/reader/users/1001?aptoken=" + token, null));
        }
    }

    @Test
    public void formAndServerErrors() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            LoginActivityGeneric login = app.waitFor(LoginActivityGeneric.class);
            assertNull(login.getLoginFragment().getTilEmail().getError()); // untouched form: no "required" yet
            String required = LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG");
            // A single space counts as empty: the password field gets the required message while
            // the valid email gets no error.
            submit(login, "ann@reader.example", " ");
            // A condition that already holds still gives the harness one pass before the error is
            // read.
            app.drive(() -> true);
            assertEquals(required, String.valueOf(login.getLoginFragment().getTilPassword().getError()));
            assertNull(login.getLoginFragment().getTilEmail().getError());

            // The wrong password is refused by the server, so the test waits for the email field
            // error and compares it with the localized invalid-credentials message.
            submit(login, "ann@reader.example", "wrong-pass");
            app.drive(() -> login.getLoginFragment().getTilEmail().getError() != null);
            assertEquals(StringUtils.getString("GT_ALERT_INVALID_USERNAME_PWD_MSG"), login.getLoginFragment().getTilEmail().getError().toString());

            // not validated yet: the dialog's resend puts a new activation code in the outbox
            submit(login, "new@reader.example", "newbie-pass");
            // The dialog is found by its tag; its resend button must carry the English label, and
            // clicking it leads to a different alert dialog showing once the server has answered.
            Dialog notValidated = app.waitForDialog(login, "NOT_VALIDATED_USER_DIALOG");
            assertEquals("Send again", ((TextView) notValidated.findViewById(R.id.resend)).getText().toString());
            notValidated.findViewById(R.id.resend).performClick();
            app.drive(() -> ShadowAlertDialog.getLatestAlertDialog() != notValidated && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // The first mail in the backend's outbox went to the unvalidated account's address, so
            // the resend reached the server.
            assertEquals("new@reader.example", app.server().state().outbox().get(0).to);

            // an account of another app of the workspace: linking it (terms and privacy accepted) logs in
            submit(login, "tom@reader.example", "teacher-pass");
            Dialog used = app.waitForDialog(login, "USER_ALREADY_USED_DIALOG");
            assertEquals("Existing account", ((TextView) used.findViewById(R.id.title)).getText().toString());
            // Both the terms and the privacy checkboxes are ticked before link is pressed.
            used.findViewById(R.id.cb_accept_tc).performClick();
            used.findViewById(R.id.cb_accept_policy).performClick();
            used.findViewById(R.id.link).performClick();
            DeskActivityGeneric desk = app.waitFor(DeskActivityGeneric.class);
            // The desk now runs as user 1002, the linked account of the other app.
            assertEquals("1002", UsersManager.getInstance().getUserId());

            // logged out with no server to answer (offline): the session ends on the device all the same
            app.server().close();
            // Logout with the server closed must still clear the stored credentials, checked once
            // the login screen is back.
            app.pressMenu(desk, "action_logout");
            app.waitFor(LoginActivityGeneric.class);
            assertNull(stored(desk));
        }
    }
}
