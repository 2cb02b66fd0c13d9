package com.talmelin.core.managers;

import android.content.Context;

import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.EmailUtils;

/**
 * Contacts the support named by the app config's "contact" link: a mail address opens the mail
 * app, a web address the support page.
 */
public class CustomerSupportManager {
    public static void displayCustomerSupport(Context context) {
        String contact = ConfigManager.getInstance().getConfigApp().getContact();

        // Mail is tested first. A contact that is neither a mail address nor a web URL does
        // nothing and shows no error.
        if (EmailUtils.isValidEmail(contact)) {
            ApplicationUtils.mailTo(context, new String[]{contact}, null, LocalizationManager.getInstance().translateString("GT_MENU_ITEM_SUPPORT"), null);
        } else if (ApplicationUtils.isWebURLValid(contact)) {
            WebViewActivity.startActivity(context, contact, "GT_MENU_ITEM_SUPPORT");
        }
    }
}
