/*
 * Shows localized alert dialogs, each built with a new GtAlertDialog through its chained setters
 * and shown under its own fragment tag. Every button is wired to a private static handler, and
 * each handler dismisses the dialog first. A handler may then start or cancel a download, save a
 * "don't notify" preference for the logged-in user, or pass the click on to a listener the caller
 * supplied. Titles and messages come from LocalizationManager. The class holds no state, so the
 * public methods can be called in any order.
 */
package com.talmelin.core.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.DownloadHelper;

public class GtAlertDialogs {
    /**
     * The range string fills the format placeholder in both the title and the message templates;
     * String.format ignores it if a template has no specifier. Only an OK button is added, which
     * simply dismisses.
     */
    public static void alertAccessAnnotation(FragmentManager fragmentManager, String range) {
        String title = String.format(LocalizationManager.getInstance().getString("@GT_ALERT_ACCESS_ANNOTATION_TITLE"), range);
        String message = String.format(LocalizationManager.getInstance().getString("@GT_ALERT_ACCESS_ANNOTATION_MESSAGE"), range);

        new GtAlertDialog()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("@GT_OK", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onAccessAnnotationOKClicked(dialog, whichButton))
                .setNegativeButtonStyle(0)
                .show(fragmentManager, "ACCESS_ANNOTATION");
    }

    private static void onAccessAnnotationOKClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The book must be non-null, because its HTML title is read to format both texts before the
     * dialog is shown. "Download now" starts a download and "Download later" only dismisses.
     */
    public static void alertBookAdded(FragmentActivity activity, Book book) {
        new GtAlertDialog()
                .setTitle(String.format(LocalizationManager.getInstance().getString("@GT_ALERT_BOOK_ADDED_TITLE"), book.getHtmlTitle()))
                .setMessage(String.format(LocalizationManager.getInstance().getString("@GT_ALERT_BOOK_ADDED_MESSAGE"), book.getHtmlTitle()))
                .setPositiveButton("@GT_DOWNLOAD_NOW", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onDownloadNowClick(activity, book, dialog, whichButton))
                .setPositiveButtonStyle(2)
                .setNegativeButton("@GT_DOWNLOAD_LATER", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onDownloadLaterClicked(dialog, whichButton))
                .setNegativeButtonStyle(1)
                .show(activity.getSupportFragmentManager(), "BOOK_ADDED");
    }

    /**
     * Works on the activity and book captured when the dialog was built; the dialog only supplies
     * the click.
     */
    private static void onDownloadNowClick(FragmentActivity activity, Book book, GtAlertDialog dialog, View view) {
        dialog.dismiss();
        DownloadHelper.tryDownload(activity, book);
    }

    private static void onDownloadLaterClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * This dialog has a message but no title. Only the Yes path touches the download, through
     * DownloadHelper.doCancelDownload with the captured book.
     */
    public static void alertCancelDownload(FragmentManager fragmentManager, Book book) {
        new GtAlertDialog()
                .setMessage(LocalizationManager.getInstance().getString("@GT_ALERT_CANCEL_DOWNLOAD"))
                .setPositiveButton("@GT_YES", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onCancelYesClicked(book, dialog, whichButton))
                .setPositiveButtonStyle(2)
                .setNegativeButton("@GT_NO", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onCancelNoClicked(dialog, whichButton))
                .setNegativeButtonStyle(1)
                .show(fragmentManager, "CANCEL_DOWNLOAD");
    }

    /**
     * The dialog is dismissed before the cancel call runs, so the dialog is already closing
     * whatever that call does.
     */
    private static void onCancelYesClicked(Book book, GtAlertDialog dialog, View view) {
        dialog.dismiss();
        DownloadHelper.doCancelDownload(book);
    }

    private static void onCancelNoClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Unlike the other dialogs with a callback, this one takes a plain View.OnClickListener, so
     * "Try again" cannot pass the dialog on to it.
     */
    public static void alertNoConnection(FragmentManager fragmentManager, View.OnClickListener listener) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().getString("@GT_ALERT_NO_CONNECTION_TITLE"))
                .setMessage(LocalizationManager.getInstance().getString("@GT_ALERT_NO_CONNECTION_MESSAGE"))
                .setPositiveButton("@GT_TRY_AGAIN", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onNoConnectionTryAgainClicked(listener, dialog, whichButton))
                .setPositiveButtonStyle(2)
                .setNegativeButton("@GT_CANCEL", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.alertOnNoConnectionCancelClicked(dialog, whichButton))
                .setNegativeButtonStyle(1)
                .show(fragmentManager, "NO_CONNECTION");
    }

    private static void onNoConnectionTryAgainClicked(View.OnClickListener listener, GtAlertDialog dialog, View view) {
        dialog.dismiss();

        if (listener != null) {
            // A null view is passed because no source View is handed over; the listener must not
            // depend on its argument.
            listener.onClick(null);
        }
    }

    private static void alertOnNoConnectionCancelClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Looks up bare keys through translateString, where the other dialogs pass "@"-prefixed keys
     * to getString. It sets no button styles and has a single OK button.
     */
    public static void alertNoEnoughSpaceAvailable(FragmentManager fragmentManager) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().translateString("GT_ALERT_NOT_ENOUGH_SPACE_TITLE"))
                .setMessage(LocalizationManager.getInstance().translateString("GT_ALERT_NOT_ENOUGH_SPACE_MSG"))
                .setPositiveButton("@GT_OK", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onSpaceOkClicked(dialog, whichButton))
                .show(fragmentManager, "NOT_ENOUGH_SPACE_AVAILABLE");
    }

    private static void onSpaceOkClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The book's HTML title fills the first message. setMessage2 adds a second text with a true
     * flag, and the Download handler later reads isChecked() from the same dialog.
     */
    public static void alertNoWiFiConnection(FragmentManager fragmentManager, Book book, GtAlertDialog.OnClickListener listener) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().getString("@GT_ALERT_NO_WIFI_CONNECTION_TITLE"))
                .setMessage(String.format(LocalizationManager.getInstance().getString("@GT_ALERT_NO_WIFI_CONNECTION_MESSAGE"), book.getHtmlTitle()))
                .setMessage2(LocalizationManager.getInstance().getString("@GT_ALERT_NO_WIFI_CONNECTION_MESSAGE2"), true)
                .setPositiveButton("@GT_DOWNLOAD", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onNoWiFiDownloadClicked(listener, dialog, whichButton))
                .setPositiveButtonStyle(2)
                .setNegativeButton("@GT_CANCEL", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onNoWiFiCancelClicked(dialog, whichButton))
                .setNegativeButtonStyle(1)
                .show(fragmentManager, "NO_WIFI_CONNECTION");
    }

    /**
     * The preference is saved before the listener is called, so the listener already sees the
     * stored choice.
     */
    private static void onNoWiFiDownloadClicked(GtAlertDialog.OnClickListener listener, GtAlertDialog dialog, View view) {
        dialog.dismiss();

        if (dialog.isChecked()) {
            // The preferences store is fetched by the "UserPreferences" category and cast to
            // IDatabaseUserPreferences; the value is saved under the current user's id.
            IDatabaseUserPreferences databaseUserPreferences = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
            UsersManager usersManager = UsersManager.getInstance();

            databaseUserPreferences.saveDontNotifyNoWifiBeforeDownload(usersManager.getUserId());
        }

        if (listener != null) {
            // The listener receives the already dismissed dialog and the clicked view, which lets
            // callers read the dialog's state.
            listener.onClick(dialog, view);
        }
    }

    private static void onNoWiFiCancelClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Has a single OK button, and its handler dismisses the dialog before calling the optional
     * listener.
     */
    public static void alertPurchaseConnectivityIssue(FragmentManager fragmentManager, GtAlertDialog.OnClickListener listener) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().getString("@GT_ALERT_PURCHASE_CONNECTIVITY_ISSUE_TITLE"))
                .setMessage(LocalizationManager.getInstance().getString("@GT_ALERT_PURCHASE_CONNECTIVITY_ISSUE_MSG"))
                .setPositiveButton("@GT_OK", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onPurchaseConnectivityIssueOkClicked(listener, dialog, whichButton))
                .show(fragmentManager, "PURCHASE_CONNECTIVITY_ISSUE");
    }

    private static void onPurchaseConnectivityIssueOkClicked(GtAlertDialog.OnClickListener listener, GtAlertDialog dialog, View view) {
        dialog.dismiss();

        if (listener != null) {
            listener.onClick(dialog, view);
        }
    }

    /**
     * The positive button uses its own action label rather than OK. A negative style is set, but
     * no negative button is added.
     */
    public static void alertPurchaseInvalid(FragmentManager fragmentManager, GtAlertDialog.OnClickListener listener) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().getString("@GT_ALERT_PURCHASE_INVALID_TITLE"))
                .setMessage(LocalizationManager.getInstance().getString("@GT_ALERT_PURCHASE_INVALID_MSG"))
                .setPositiveButton("@GT_ALERT_PURCHASE_INVALID_ACTION", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onPurchaseInvalidationOkClicked(listener, dialog, whichButton))
                .setNegativeButtonStyle(0)
                .show(fragmentManager, "PURCHASE_INVALIDATED");
    }

    private static void onPurchaseInvalidationOkClicked(GtAlertDialog.OnClickListener listener, GtAlertDialog dialog, View view) {
        dialog.dismiss();

        if (listener != null) {
            listener.onClick(dialog, view);
        }
    }

    /**
     * setCheck adds a "don't ask me again" check label, and the dialog is shown through the
     * activity's support FragmentManager. Only Remove reads the check.
     */
    public static void alertRemoveDownload(FragmentActivity activity, GtAlertDialog.OnClickListener listener) {
        new GtAlertDialog()
                .setTitle(LocalizationManager.getInstance().getString("@GT_ALERT_REMOVE_DOWNLOAD"))
                .setPositiveButton("@GT_REMOVE", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onDoRemoveDownloadClicked(listener, dialog, whichButton))
                .setPositiveButtonStyle(2)
                .setNegativeButton("@GT_CANCEL", (GtAlertDialog.OnClickListener) (dialog, whichButton) -> GtAlertDialogs.onNoRemoveDownloadClicked(dialog, whichButton))
                .setNegativeButtonStyle(1)
                .setCheck("@GT_DONT_ASK_ME_AGAIN")
                .show(activity.getSupportFragmentManager(), "REMOVE_DOWNLOAD");
    }

    private static void onDoRemoveDownloadClicked(GtAlertDialog.OnClickListener listener, GtAlertDialog dialog, View view) {
        dialog.dismiss();

        // The "don't notify before removing" preference is stored only on this path. Cancelling
        // leaves it unset, even if the box was checked.
        if (dialog.isChecked()) {
            IDatabaseUserPreferences databaseUserPreferences = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
            UsersManager usersManager = UsersManager.getInstance();

            databaseUserPreferences.saveDontNotifyBeforeDownloadRemoving(usersManager.getUserId());
        }

        if (listener != null) {
            listener.onClick(dialog, view);
        }
    }

    /**
     * The check state is ignored here, so cancelling never stores the preference.
     */
    private static void onNoRemoveDownloadClicked(GtAlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
