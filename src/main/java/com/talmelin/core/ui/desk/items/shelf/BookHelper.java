/*
 * Works out a single main action for one book from its download, install, update, price and
 * purchase state, then runs the matching flow: buy, download, cancel, remove the download, or
 * open. getMainAction makes that choice. getMainActionString turns it into a button label.
 * onMainAction and onDownload each call it again at click time and pass the work to the private
 * helpers. Opening may first show an update dialog, and its callback then opens the reader, opens
 * the book details or does nothing. Every path uses the Book and Context given to the constructor.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.GtAlertDialog;
import com.talmelin.core.ui.GtAlertDialogs;
import com.talmelin.core.ui.bookdetails.BookInfosActivity;
import com.talmelin.core.ui.contentupdate.BookUpdateAvailableDialog;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.utils.DownloadHelper;

import java.util.ArrayList;

public class BookHelper {
    public enum ActionType {
        Undefined,
        Buy,
        Download,
        CancelDownlad,
        Open
    }

    private Book book;
    /**
     * Used to start activities and, in doOpen, checked against BookInfosActivity so the update
     * prompt is not shown from the details screen itself.
     */
    private Context context;

    public BookHelper(Book book, Context context) {
        this.book = book;
        this.context = context;
    }

    /**
     * In test mode it gives InAppManager the project id and buys the fixed test SKU. Otherwise it
     * buys with the book's own SKU details.
     */
    private void buy2(FragmentActivity activity) {
        if (InAppManager.isTestMode()) {
            InAppManager.getInstance().setBookId(book.getProjectId());
            InAppManager.getInstance().buy(activity, InAppManager.getInstance().getSkuDetails("android.test.purchased"));
        } else {
            InAppManager.getInstance().buy(activity, book.getSkuDetails());
        }
    }

    /**
     * If the content is already on the device, it publishes the installation-end event instead of
     * downloading again, so listeners react as if an install had just finished.
     */
    private void downloadOrInstall(FragmentActivity activity) {
        if (ContentManager.getInstance().isInstalledBookOnDevice(book.getId())) {
            EventsManager.getInstance().publishInstallationEndEvent(book.getId());
        } else {
            DownloadHelper.tryDownload(activity, book);
        }
    }

    private void removeDownload(FragmentActivity activity) {
        DownloadHelper.doRemoveDownload(book);
        displayMsgDownloadRemoved(activity, book);
    }

    /**
     * The per-user preference decides the flow. When it is set, the download is removed at once.
     * Otherwise a confirmation dialog is shown, and its callback does the same removal. The cast
     * requires the manager registered under "UserPreferences" to implement
     * IDatabaseUserPreferences.
     */
    private void confirmRemoveDownload(FragmentActivity activity) {
        if (((IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences"))
                .dontNotifyBeforeDownloadRemoving(UsersManager.getInstance().getUserId()))
            removeDownload(activity);
        else
            GtAlertDialogs.alertRemoveDownload(activity, (dialog, view) -> onRemoveDownloadConfirmed(activity, dialog, view));
    }

    /**
     * Confirmation callback; it runs the same removal and toast as the path with no prompt.
     */
    private void onRemoveDownloadConfirmed(FragmentActivity activity, GtAlertDialog dialog, View view) {
        removeDownload(activity);
    }

    /**
     * Static so other screens can show the same toast without a helper; the book's HTML title
     * fills the localized format string.
     */
    public static void displayMsgDownloadRemoved(FragmentActivity activity, Book book) {
        Toast.makeText(activity, String.format(LocalizationManager.getInstance().getString("@GT_ALERT_CONTENT_REMOVED_MSG"), book.getHtmlTitle()), Toast.LENGTH_SHORT).show();
    }

    public void doCancelDownload(FragmentManager fragmentManager) {
        GtAlertDialogs.alertCancelDownload(fragmentManager, book);
    }

    /**
     * The prompt appears only when an update exists, the context is not BookInfosActivity, and the
     * stored "don't show" version differs from the available one. Example: stored "3" and update
     * "4" shows the dialog; stored "4" opens the reader directly.
     */
    public void doOpen(FragmentManager fragmentManager, boolean forCorrection) {
        boolean updateAvailable = book.getUpdateAvailable() != null && !(context instanceof BookInfosActivity);

        if (updateAvailable && !ContentManager.getInstance().getDontShowUpdateMessage(book.getProjectId()).equals(book.getUpdateAvailable().getVersion())) {
            BookUpdateAvailableDialog dialog = new BookUpdateAvailableDialog();
            // The lambda captures forCorrection, so the reader opens in the same mode once the
            // dialog answers.
            dialog.setListener((action, dontShowAgain) -> onUpdateDialogResult(forCorrection, action, dontShowAgain));
            dialog.show(fragmentManager, "BookUpdate");
        } else
            openReader(context, forCorrection);
    }

    /**
     * Precedence matters. Any download or install in progress, of the book or of its update, gives
     * CancelDownlad before the installed check, so an installed book fetching an update shows
     * cancel, not open. Next comes installed → Open, then a nonzero price not bought → Buy, else
     * Download. Example: price 4.99, not bought, not installed → Buy; price 0 → Download.
     * Undefined is never returned.
     */
    public ActionType getMainAction() {
        boolean downloading = book.isDownloading() || book.isInstalling() ||
                (book.getUpdateAvailable() != null && (book.getUpdateAvailable().isDownloading() || book.getUpdateAvailable().isInstalling()));

        if (downloading)
            // en cours de mises à jour de l'ouvrage ou en téléchargement/installation => Annuler
            return ActionType.CancelDownlad;

        if (book.isInstalled())
            // si installé => Ouvrir
            return ActionType.Open;
        else if (book.getPrice().floatValue() != 0 && !book.isBuyed())
            // si payant et non acheté => Acheter
            return ActionType.Buy;
        else
            // sinon => Télécharger
            return ActionType.Download;
    }

    /**
     * With justPrice set, Buy gives only the local price. Any case not matched leaves the empty
     * string.
     */
    public String getMainActionString(boolean justPrice) {
        String strAction = "";

        switch (getMainAction()) {
            case Buy:
                if (justPrice)
                    strAction = "" + book.getLocalPrice();
                else
                    strAction = LocalizationManager.getInstance().translateString("GT_CONTENT_BUY_BUTTON") + " " + book.getLocalPrice();
                break;
            case Download:
                strAction = LocalizationManager.getInstance().translateString("GT_CONTENT_DOWNLOAD_BUTTON");
                break;
            case CancelDownlad:
                // Because && binds tighter than ||, this reads as "book installing, or update
                // present and installing", which shows 100. Otherwise it uses the update's
                // progress if an update exists, else the book's. Example: update downloading at 42
                // gives 42.
                int progress = (book.isInstalling() || book.getUpdateAvailable() != null && book.getUpdateAvailable().isInstalling()) ? 100 : ((book.getUpdateAvailable() != null ? book.getUpdateAvailable() : book).getDownloadProgress());
                strAction = String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_DOWNLOADING_BUTTON"), progress);
                break;
            case Open:
                strAction = LocalizationManager.getInstance().translateString("GT_CONTENT_OPEN_BUTTON");
                break;
            default:
                break;
        }

        return strAction;
    }

    /**
     * Secondary download control. Open here means removing the local copy, after confirmation, and
     * Buy does nothing.
     */
    public void onDownload(FragmentActivity activity) {
        switch (getMainAction()) {
            case Download:
                downloadOrInstall(activity);
                break;
            case CancelDownlad:
                doCancelDownload(activity.getSupportFragmentManager());
                break;
            case Open:
                confirmRemoveDownload(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the favorite flag, then syncs and publishes a shelf update so shelf views redraw.
     */
    public void onFavorite() {
        ContentManager.getInstance().setFavorite(book, !book.isFavorite());
        SynchronizationManager.synchronize();
        EventsManager.getInstance().publishShelfContentUpdateEvent();
    }

    public void onInfos() {
        Intent intent = new Intent(context, BookInfosActivity.class);
        intent.putExtra("bookId", book.getId());
        context.startActivity(intent);
    }

    /**
     * Primary button dispatch; Open always opens in normal mode (forCorrection false).
     */
    public void onMainAction(FragmentActivity activity) {
        switch (getMainAction()) {
            case Buy:
                buy2(activity);
                break;
            case Download:
                downloadOrInstall(activity);
                break;
            case CancelDownlad:
                doCancelDownload(activity.getSupportFragmentManager());
                break;
            case Open:
                doOpen(activity.getSupportFragmentManager(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Dialog result codes: 0 does nothing. 1 opens the reader and, if asked, stores the update
     * version so doOpen skips the prompt for that version. 2 opens the details screen for this
     * book. Other values are ignored.
     */
    private void onUpdateDialogResult(boolean forCorrection, int action, boolean dontShowAgain) {
        switch (action) {
            case 0:
                break;
            case 1:
                if (dontShowAgain) {
                    ContentManager.getInstance().setDontShowUpdateMessage(book.getProjectId(), book.getUpdateAvailable().getVersion());
                }
                openReader(context, forCorrection);
                break;
            case 2:
                Intent intent = new Intent(context, BookInfosActivity.class);
                ArrayList<String> ids = new ArrayList<>();
                for (Book b : ContentManager.getInstance().getShelfBooks()) {
                    ids.add(b.getId());
                }
                intent.putExtra("bookId", book.getId());
                context.startActivity(intent);
                break;
        }
    }

    /**
     * When the engine could not open the book, launch refuses it with the app's message.
     */
    private void openReader(Context context, boolean forCorrection) {
        // The engine gets the book id and correction mode before ReaderActivity is started.
        ReaderEngine.getInstance().openBook(book.getId(), forCorrection);
        ReaderActivity.launch(context);
    }
}
