package com.talmelin.core.managers;

import android.content.Context;

import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.utils.ApplicationUtils;

/**
 * Shows the privacy policy page named by the app config's "privacy" link.
 */
public class PrivacyPolicyManager {
    public static void displayPrivacyPolicy(Context context) {
        String privacyPolicyUrl = ConfigManager.getInstance().getConfigApp().getPrivacyPolicy();

        // A missing or invalid URL shows nothing and reports no error.
        if (ApplicationUtils.isWebURLValid(privacyPolicyUrl)) {
            WebViewActivity.startActivity(context, privacyPolicyUrl, "GT_READER_PRIVACY_POLICY");
        }
    }
}
