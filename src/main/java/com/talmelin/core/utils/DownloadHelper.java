/*
 * Routes a book's download, cancel and removal actions to the download, installation and content
 * managers, then publishes a change event under the base book's id so listeners can refresh. When
 * a book has an update available, downloads and space checks target the update's id instead.
 * tryDownload puts doDownload behind a disk space check, a connectivity check and, off Wi-Fi, a
 * stored per-user preference or a confirmation dialog whose callbacks call back into doDownload or
 * tryDownload.
 */
package com.talmelin.core.utils;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.DownloadManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.Installation.InstallationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.GtAlertDialog;
import com.talmelin.core.ui.GtAlertDialogs;

public class DownloadHelper {

    private static void downloadFromDialog(Book book, GtAlertDialog dialog, View button){
        doDownload(book);
    }

    public static void doCancelDownload(final Book book){
        // The checks run in order: base download, update download, base installation, update
        // installation; only the first match is cancelled. If nothing is in progress, the book is
        // uninstalled for the current user instead.
        if(book.isDownloading())
            DownloadManager.getInstance().cancelDownload(book.getId());
        else if((book.getUpdateAvailable() != null) &&
                (book.getUpdateAvailable().isDownloading()))
            DownloadManager.getInstance().cancelDownload(book.getUpdateAvailable().getId());
        else if(book.isInstalling()){
            InstallationManager.getInstance().cancelInstallation(UsersManager.getInstance().getUserId(), book.getId());
        }
        else if((book.getUpdateAvailable() != null) &&
                (book.getUpdateAvailable().isInstalling())){
            InstallationManager.getInstance().cancelInstallation(UsersManager.getInstance().getUserId(), book.getUpdateAvailable().getId());
        }else
            ContentManager.getInstance().uninstallBookForUser(book.getId(), UsersManager.getInstance().getUserId());
        EventsManager.getInstance().publishBookChangeEvent(book.getId());
    }

    public static void doDownload(final Book book){
        // A book with a pending update downloads the update's id rather than its own.
        String idToDownload = ((book.getUpdateAvailable() != null) ? book.getUpdateAvailable().getId() : book.getId());
        DownloadManager.getInstance().startDownload(idToDownload);
        EventsManager.getInstance().publishBookChangeEvent(book.getId());
    }

    public static void doRemoveDownload(final Book book){
        ContentManager.getInstance().uninstallBookForUser(book.getId(), UsersManager.getInstance().getUserId());
        EventsManager.getInstance().publishBookChangeEvent(book.getId());
    }

    /**
     * Re-runs the whole check chain, so a retry from the no-connection dialog repeats the space
     * check and may show another dialog.
     */
    private static void retryTryDownload(FragmentActivity activity, final Book book, View button){
        tryDownload(activity, book);
    }

    public static void tryDownload(FragmentActivity activity, final Book book){
        // Uses the same id choice as doDownload, so the size checked is the size of what would be
        // downloaded.
        String idToVerifySpaceAvailable = (book.getUpdateAvailable() != null) ? book.getUpdateAvailable().getId() : book.getId();
        if(FileUtils.notEnoughDiskSpace(ContentManager.getInstance().getBookSize(idToVerifySpaceAvailable)))
            GtAlertDialogs.alertNoEnoughSpaceAvailable(activity.getSupportFragmentManager());
        else{

            if(ConnectivityService.isConnected()){

                // On Wi-Fi the download starts without asking; otherwise the current user's stored
                // preference decides whether the no-Wi-Fi warning is skipped.
                if(ApplicationUtils.isWiFiConnected(activity)){
                    doDownload(book);

                }else{
                    IDatabaseUserPreferences database = (IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences");
                    if(database.dontNotifyNoWifiBeforeDownload(UsersManager.getInstance().getUserId())){
                        doDownload(book);

                    }else{
                        // Confirming this dialog calls doDownload directly, without repeating the
                        // space and connectivity checks done above.
                        GtAlertDialogs.alertNoWiFiConnection(activity.getSupportFragmentManager(), book,
                                (dialog, button) -> DownloadHelper.downloadFromDialog(book, dialog, button)); //no more wifi connection
                    }
                }

            }else
                GtAlertDialogs.alertNoConnection(
                        activity.getSupportFragmentManager(),
                        (button) -> DownloadHelper.retryTryDownload(activity, book, button)); //no connection
        }
    }

}
