/*
 * Robolectric tests of account registration. open goes from the login screen to the register form
 * and ticks both consent boxes, and submit fills fixed names plus the given email and password and
 * taps sign up. The first test follows a new account through the invitation dialog, activates it
 * with the mailed code over HTTP and logs in. The second test checks local password and email
 * errors, then the two ways the server refuses an address that is already in use.
 */
package com.talmelin.core.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.login.LoginActivityGeneric;
import com.talmelin.gtreader.AppHarness;
import com.talmelin.stubs.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register from the login screen (Library app: v1/reader/users/register), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityGenericTest {

    /**
     * Both consent boxes are ticked here, so each submit is judged only on the form's fields.
     */
    static RegisterActivityGeneric open(AppHarness app) {
        LoginActivityGeneric login = app.waitFor(LoginActivityGeneric.class);
        AppHarness.view(login, "register").performClick();
        RegisterActivityGeneric register = app.waitFor(RegisterActivityGeneric.class);
        register.getRegisterFragment().getCbAcceptTC().performClick();
        register.getRegisterFragment().getCbAcceptPrivacy().performClick();
        return register;
    }

    /**
     * Only email and password vary. First and last names are fixed, and the display-name check
     * relies on them.
     */
    static void submit(RegisterActivityGeneric register, String email, String password) {
        RegisterFragment form = register.getRegisterFragment();
        form.getFirstNameView().getEditText().setText("Rita");
        form.getLastNameView().getEditText().setText("Reader");
        form.getEmailView().getEditText().setText(email);
        form.getPasswordView().getEditText().setText(password);
        AppHarness.view(register, "sign_up").performClick();
    }

    @Test
    public void registersThenActivatesByMailAndLogsIn() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            RegisterActivityGeneric register = open(app);
            assertEquals("Create an account", ((TextView) register.getSupportActionBar().getCustomView()).getText().toString());
            // The progress view is hidden before the request and shown while it runs.
            View progress = AppHarness.view(register, "action_progress");
            assertFalse(progress.isShown());
            submit(register, "rita@reader.example", "rita-pass1");
            assertTrue(progress.isShown()); // while the request runs, the form hidden
            // the new account waits for its validation: the invitation dialog, then the login screen
            Dialog invitation = app.waitForDialog(register, "VALIDATION_INVITATION_USER_DIALOG");
            assertEquals("An activation email has been sent to rita@reader.example.", ((TextView) invitation.findViewById(R.id.text)).getText().toString());
            // Confirming the invitation leads back to the login screen, and by then the activation
            // mail is in the outbox.
            invitation.findViewById(R.id.ok).performClick();
            LoginActivityGeneric login = app.waitFor(LoginActivityGeneric.class);
            BackendState.Mail mail = app.server().state().outbox().get(0);
            assertEquals("rita@reader.example", mail.to);
            // The mailed code is sent to /activate, and the account is activated before the login
            // is tried.
            assertEquals(200, app.http("GET", "/activate?code=" + mail.code, null));
            app.logIn("rita@reader.example", "rita-pass1", DeskActivityGeneric.class);
            // The display name joins the first and last names given in submit.
            assertEquals("Rita Reader", UsersManager.getInstance().getDisplayName());
        }
    }

    @Test
    public void formChecksAndUsedEmails() throws Exception {
        try (AppHarness app = AppHarness.launch()) {
            RegisterActivityGeneric register = open(app);
            RegisterFragment form = register.getRegisterFragment();
            LocalizationManager l = LocalizationManager.getInstance();
            // PasswordUtils: 8 to 50 characters, no spaces; the email must be one
            for (String bad : new String[]{"short1", "has space1"}) {
                // "short1" has only 6 characters and "has space1" contains a space; each must
                // produce the same pattern error on the password field.
                submit(register, "rita@reader.example", bad);
                assertEquals(l.translateString("GT_PASSWORD_PATTERN"), String.valueOf(form.getPasswordView().getError()));
            }
            // With a valid password, the malformed address gets the email error instead.
            submit(register, "rita@reader", "rita-pass1");
            assertEquals(l.translateString("GT_ALERT_EMAIL_INVALID_MSG"), String.valueOf(form.getEmailView().getError()));
            // drive with an always-true condition gives queued work a chance to run before it is
            // checked that the screen stayed and no mail went out.
            app.drive(() -> true);
            assertSame(register, app.current());
            assertTrue(app.server().state().outbox().isEmpty());

            // used in the workspace by another app: inline; already registered here: the dialog, then the login screen
            submit(register, "tom@reader.example", "rita-pass1");
            // An address already used by another app in the workspace comes back as an inline
            // email error once the server replies.
            app.drive(() -> form.getEmailView().getError() != null);
            assertEquals(l.translateString("GT_ALERT_EMAIL_ALREADY_EXIST_MSG"), form.getEmailView().getError().toString());
            // An address already registered in this app leaves no inline error. Instead it shows a
            // dialog whose Sign in button returns to the login screen.
            submit(register, "ann@reader.example", "rita-pass1");
            assertNull(form.getEmailView().getError());
            Dialog used = app.waitForDialog(register, "EMAIL_ALREADY_USED_DIALOG");
            assertEquals("Sign in", ((TextView) used.findViewById(R.id.login)).getText().toString());
            used.findViewById(R.id.login).performClick();
            app.waitFor(LoginActivityGeneric.class);
        }
    }
}
