package com.talmelin.core.ui;

import android.util.Patterns;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

/**
 * Base of the user form screens (login, register, password recovery, profile).
 */
public abstract class UserFormActivity extends BaseActivity {

    /** Hides the status bar so the form takes the whole screen. */
    protected void fullscreenActivity() {
        // The flag is passed both as value and as mask, so only the fullscreen bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Hides the window title and the shadow of the action bar; setupActionBar decides on the title afterwards. */
    protected void removeTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setElevation(0);
        }
    }

    public boolean isEmailValid(String email) {
        // Null is invalid, and the whole string must match the pattern, not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
