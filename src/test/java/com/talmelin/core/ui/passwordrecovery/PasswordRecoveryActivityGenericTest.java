/*
 * Robolectric tests of password recovery. open taps the login screen's forgot-password link and
 * waits for the recovery activity, and send fills the email field and taps send. The success test
 * reads the mail from the test server's outbox, sets a new password over HTTP with its code and
 * logs in with that password. The other test checks the invalid-format and unknown-address errors
 * and that no mail was sent.
 */
package com.talmelin.core.ui.passwordrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.gtreader.AppHarness;
import com.talmelin.stubs.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password recovery from the login screen (v1/reader/users/lost), the new password set through the mailed link. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityGenericTest {

    /**
     * Returns the same screen so calls can chain. The request's outcome is not awaited here;
     * callers wait for it themselves.
     */
    static PasswordRecoveryActivityGeneric send(PasswordRecoveryActivityGeneric screen, String email) {
        screen.getRecoveryFragment().getEmailView().getEditText().setText(email);
        AppHarness.view(screen, "send_email").performClick();
        return screen;
    }

    static PasswordRecoveryActivityGeneric open(AppHarness app) {
        AppHarness.view(app.waitFor(LoginActivityGeneric.class), "forgot_password").performClick();
        return app.waitFor(PasswordRecoveryActivityGeneric.class);
    }

    @Test
    public void mailsACodeAndTheNewPasswordLogsIn() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            PasswordRecoveryActivityGeneric screen = open(app);
            assertEquals("Forgot password", ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString());
            // The progress view must be hidden before any request is sent.
            assertFalse(screen.getRecoveryFragment().getProgressView().isShown());
            send(screen, "ann@reader.example");
            // Waits until the fragment reports the mail as sent before the outbox is read.
            app.drive(() -> screen.getRecoveryFragment().emailHasBeenSent());
            BackendState.Mail mail = app.server().state().outbox().get(0);
            assertEquals("ann@reader.example", mail.to);
            // The mailed code sets the new password directly through the server's /password
            // endpoint, and 200 means the server accepted it.
            assertEquals(200, app.http("POST", "/password", "code=" + mail.code + "&password=new-pass-2"));
            AppHarness.view(screen, "ok").performClick();
            app.waitFor(LoginActivityGeneric.class);
            app.logIn("ann@reader.example", "new-pass-2", DeskActivityGeneric.class);
        }
    }

    @Test
    public void badAndUnknownEmails() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            open(app);
            // The activity is recreated first, and the instance returned by recreate is the one
            // used, so the test shows that a recreated form still sends.
            PasswordRecoveryActivityGeneric screen = (PasswordRecoveryActivityGeneric) app.recreate(); // recreated, the form still sends
            LocalizationManager l = LocalizationManager.getInstance();
            // This address fails the local format check, so its error is read at once with no
            // drive.
            send(screen, "ann@reader");
            assertEquals(l.translateString("GT_ALERT_EMAIL_INVALID_MSG"), String.valueOf(screen.getRecoveryFragment().getEmailView().getError()));
            send(screen, "nobody@reader.example");
            // This address passes the format check but is unknown to the server, so its error
            // appears only after the reply, which drive waits for.
            app.drive(() -> screen.getRecoveryFragment().getEmailView().getError() != null);
            assertEquals(l.translateString("GT_ERROR_EMAIL_NOT_EXIST"), screen.getRecoveryFragment().getEmailView().getError().toString());
            // Neither failure may put a mail in the outbox.
            assertTrue(app.server().state().outbox().isEmpty());
        }
    }
}
