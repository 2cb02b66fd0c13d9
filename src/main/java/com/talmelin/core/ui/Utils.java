package com.talmelin.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.talmelin.core.managers.UsersManager;

/**
 * Small UI helpers.
 */
public class Utils {

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Logs the user out on the server; UsersManager then clears the session and shows the login. */
    public static void logout(Activity activity) {
        UsersManager.getInstance().logout(activity);
    }
}
