/*
 * Native handler for "gtResetExercise". For the current user, it deletes the exercise named by the
 * "param" value.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.userinputs.ExerciseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPIResetExercise extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // WebAppInterface stores a plain-string params value under "param". If that key is
            // absent, the exception is printed and nothing is deleted.
            ExerciseManager.getInstance().deleteExercise(UsersManager.getInstance().getUserId(), params.getString("param"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "gtResetExercise";
    }
}
