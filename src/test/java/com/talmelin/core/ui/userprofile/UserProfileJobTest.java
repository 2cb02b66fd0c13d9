/*
 * Runs the user profile screen against the seeded backend: showing the profile, changing the first
 * name, the email and the avatar, a recreation, and a password reset requested as the screen
 * closes. Each edit goes through an AUTHENTICATION dialog first. authenticate fills it with the
 * account's current email from the backend state plus the given password and presses Verify, while
 * dialog waits for a support fragment with the given tag until its dialog is showing. Assertions
 * read the backend's BackendState.User object directly, so server-side changes are seen without
 * another request. All steps share one activity and run in sequence, each starting from what the
 * one before left.
 */
package com.talmelin.core.ui.userprofile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.gtreader.AppHarness;
import com.talmelin.stubs.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    @Test
    public void profileIsShownAndEditedOnTheServer() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            h.pressMenu(desk, "action_user_profile");
            UserProfileActivityGeneric p = h.waitFor(UserProfileActivityGeneric.class);
            assertEquals("Profile", ((TextView) p.getSupportActionBar().getCustomView()).getText().toString());
            EditText first = ((TextInputLayout) AppHarness.view(p, "firstname")).getEditText();
            assertEquals("Ann", first.getText().toString());
            assertEquals("Reader", ((TextInputLayout) AppHarness.view(p, "lastname")).getEditText().getText().toString());
            assertEquals("ann@reader.example", ((TextView) AppHarness.view(p, "profile_email_value")).getText().toString());
            // The server updates the fields of this user object, so the waits below watch it
            // directly.
            BackendState.User ann = h.server().state().user("1001");

            // a changed name: Save asks for the password again (a wrong one is refused), then the server keeps it
            View save = AppHarness.view(p, "save");
            // Save is disabled while nothing in the form has changed.
            assertFalse(save.isEnabled());
            first.setText("Anna");
            save.performClick();
            Dialog opened = dialog(h, p, "AUTHENTICATION"); // no error nor spinner before Verify
            assertEquals(View.GONE, opened.findViewById(R.id.error).getVisibility());
            assertEquals(View.GONE, opened.findViewById(R.id.indeterminateBar).getVisibility());
            // A wrong password shows the dialog's error and leaves the server's first name
            // unchanged; cancel closes the dialog so Save can start over.
            Dialog auth = authenticate(h, p, "wrong-pass");
            h.drive(() -> auth.findViewById(R.id.error).getVisibility() == View.VISIBLE);
            assertEquals("Invalid username or password", ((TextView) auth.findViewById(R.id.error)).getText().toString());
            assertEquals("Ann", ann.firstname);
            auth.findViewById(R.id.cancel).performClick();
            save.performClick();
            // With the right password the new first name reaches the server, and the last name
            // stays as it was.
            authenticate(h, p, "reader-pass");
            h.drive(() -> "Anna".equals(ann.firstname));
            assertEquals("Reader", ann.lastname);

            // a new email: checked (a bad or taken one is refused), then set once authenticated
            AppHarness.view(p, "profile_email_edit").performClick();
            // The email edit dialog opens only after authentication.
            authenticate(h, p, "reader-pass");
            Dialog edit = dialog(h, p, "EDIT MAIL");
            assertEquals(View.GONE, edit.findViewById(R.id.indeterminateBar).getVisibility());
            EditText email = ((TextInputLayout) edit.findViewById(R.id.email)).getEditText();
            View update = edit.findViewById(R.id.update);
            // A malformed address keeps Update disabled; an address already used by another
            // account is sent and refused with a field error, leaving the server email unchanged.
            email.setText("not-an-email");
            assertFalse(update.isEnabled());
            email.setText("tom@reader.example");
            update.performClick();
            h.drive(() -> ((TextInputLayout) edit.findViewById(R.id.email)).getError() != null);
            assertEquals("ann@reader.example", ann.email);
            email.setText("anna@reader.example");
            update.performClick();
            h.drive(() -> "anna@reader.example".equals(ann.email));

            // a picture from the gallery goes up through the signed URL and becomes the avatar
            AppHarness.view(p, "profile_avatar_button").performClick();
            // authenticate now fills in the updated email, since it reads it from the backend
            // state.
            authenticate(h, p, "reader-pass");
            // The picture choice is a platform DialogFragment in getFragmentManager, not a support
            // one, so the dialog helper cannot find it.
            h.drive(() -> p.getFragmentManager().findFragmentByTag("ChangePictureDlg") != null);
            android.app.AlertDialog pick = (android.app.AlertDialog) ((android.app.DialogFragment) p.getFragmentManager().findFragmentByTag("ChangePictureDlg")).getDialog();
            // Item 1 starts the gallery pick, which the harness records among external intents.
            shadowOf(pick.getListView()).performItemClick(1);
            h.drive(() -> !h.external().isEmpty());
            Intent gallery = h.external().get(0);
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            Uri image = Uri.parse("content://media/external/images/media/7");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // An 8 by 8 PNG is registered for the content URI so the screen can read it when the
            // pick result is delivered.
            shadowOf(p.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
            View progress = AppHarness.view(p, "indeterminateBar");
            // The upload is done once the server has an avatar URL and the progress bar is hidden;
            // the URL's last path segment must name a stored upload.
            h.drive(() -> ann.avatar != null && progress.getVisibility() == View.GONE);
            assertNotNull(h.server().state().upload(Uri.parse(ann.avatar).getLastPathSegment()));
            // its key is the standard 32-digit MD5 hex of the user id
            assertEquals("b8c37e33defde51cf91e1e03e51657da.png", Uri.parse(ann.avatar).getLastPathSegment());
            // The avatar is also written to the local path UsersManager reports.
            assertTrue(new java.io.File(com.talmelin.core.managers.UsersManager.getInstance().getAvatarFullPath()).isFile());

            // recreated (a rotation), the screen refreshes from the server and still shows the profile
            Activity again = h.recreate();
            // After recreation, the first name is shown again from the server's updated value.
            h.drive(() -> "Anna".equals(((TextInputLayout) AppHarness.view(again, "firstname")).getEditText().getText().toString()));

            // a password reset asked, then the screen left before the answer: the mail goes out, nothing breaks
            int mails = h.server().state().outbox().size();
            synchronized (h.server().state()) { // the server answers only once the screen is gone
                // While the state's monitor is held, the click is made, the activity finished and
                // its destruction awaited.
                AppHarness.view(again, "profile_password_reset").performClick();
                again.finish();
                h.drive(again::isDestroyed);
            }
            // Once released, the mail goes out; another half second of driving lets the late
            // answer reach the destroyed screen.
            h.drive(() -> h.server().state().outbox().size() > mails);
            long answered = System.currentTimeMillis() + 500;
            h.drive(() -> System.currentTimeMillis() > answered);
        }
    }

    /** Fills the authentication dialog that the screen shows and presses Verify. */
    private static Dialog authenticate(AppHarness h, FragmentActivity p, String password) {
        Dialog d = dialog(h, p, "AUTHENTICATION");
        ((TextInputLayout) d.findViewById(R.id.email)).getEditText().setText(h.server().state().user("1001").email);
        ((TextInputLayout) d.findViewById(R.id.password)).getEditText().setText(password);
        // Verify is pressed without waiting for the result; callers check the outcome.
        d.findViewById(R.id.verify).performClick();
        return d;
    }

    private static Dialog dialog(AppHarness h, FragmentActivity p, String tag) {
        // The tag's fragment must be a DialogFragment whose dialog exists and is showing; once all
        // three hold, the same lookup returns that dialog.
        h.drive(() -> p.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
