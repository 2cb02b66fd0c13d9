package com.talmelin.core.managers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v1.APIServiceV1;
import com.talmelin.core.apis.v1.book.APIBookParamsV1;
import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.book.APIBookParamsV2;
import com.talmelin.core.apis.v2.book.APIBookResponseV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.DownloadService;
import com.talmelin.core.utils.DownloadManagerPro;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * This class manages the download of the book files.
 * It uses the Android DownloadManager system
 *
 */
public class DownloadManagerNative {

    private static final DownloadManagerNative INSTANCE = new DownloadManagerNative();

    private final HashMap<String, Long> downloadIdsByBookId = new HashMap<>();
    private final HashMap<String, Long> downloadIdsByFilePath = new HashMap<>();
    private final HashMap<String, String> filePathsByBookId = new HashMap<>();
    private DownloadManager systemDownloadManager;
    private String tmpPath;
    private DownloadManagerPro downloadManagerPro;


    /**
     * Helper class that holds all information relative to a
     * book download.
     *
     */
    private static class DownloadInfo {
        public String localUri;
        public String bookId;
        public long totalSize;
        public long bytesSoFar;
        public int status;
    }
    private DownloadProgressObserver downloadObserver;

    /**
     * Helper class to monitor download progression.
     *
     * To have progression we need to query the DownloadManager.
     *
     * The DownloadProgressObserver class monitors the destination folder for temporary files
     * and when it detects a CREATE, MOVED_FROM or MODIFY event, it retrieves the associated bookId
     * and computes the download progression using the DownloadManager.
     * It then publishes a progression event containing the progression percentage
     *
     */
    private static class DownloadProgressObserver extends FileObserver {
        private final HashMap<String, Integer> lastProgressByBookId = new HashMap<>();

        private final String directoryPath;

        public DownloadProgressObserver(String path) {
            super(path, FileObserver.CREATE | FileObserver.MOVED_FROM | FileObserver.MODIFY);

            // The trailing separator is needed because the path is built by plain concatenation
            // with the event's file name, which must match the keys stored in
            // downloadIdsByFilePath.
            directoryPath = path.endsWith(File.separator) ? path : path + File.separator;
        }

        @Override
        public void onEvent(int event, final String file) {
            String downloadPath = directoryPath + file;

            // The observer only reacts to files this manager enqueued or restored; any other file
            // created in the temporary folder is ignored.
            Long downloadId = DownloadManagerNative.getInstance().downloadIdsByFilePath.get(downloadPath);
            if (downloadId == null) {
                return;
            }
            DownloadInfo downloadInfo = DownloadManagerNative.getInstance().queryDownloadInfo(downloadId);
            // Progress is published only for books the content manager still knows, so a download
            // left over for a removed book stays silent.
            if (downloadInfo != null && null !=ContentManager.getInstance().getBook(downloadInfo.bookId)) {
                int progression = 0;
                // The system reports -1 for the total size until it is known, so the progression
                // stays at 0 rather than dividing by -1. For example, 3,000,000 bytes received out
                // of 12,000,000 gives 25.
                if (downloadInfo.totalSize != -1) {
                    progression = (int) ((downloadInfo.bytesSoFar * 100) / downloadInfo.totalSize);
                }

                // A progress event is published only when the integer percentage changes, because
                // MODIFY fires on every write and would otherwise flood the bus with identical
                // values.
                if (!lastProgressByBookId.containsKey(downloadInfo.bookId) ||
                        (lastProgressByBookId.containsKey(downloadInfo.bookId) &&
                        lastProgressByBookId.get(downloadInfo.bookId) != progression)) {
                    lastProgressByBookId.put(downloadInfo.bookId, progression);
                    EventsManager.getInstance().publishDownloadProgressEvent(downloadInfo.bookId, progression);
                }
            }
        }
    }

    /**
     * Initialize the download manager
     *
     * @param context Application context
     */
    public void init(Context context) {
        systemDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(systemDownloadManager);
        tmpPath = ContentManager.getInstance().getTmpPath();
        if (tmpPath != null) {
            File tmpFolder = new File(tmpPath);
            if (!tmpFolder.exists()) {
                tmpFolder.mkdirs();
            }

            Log.d("DownloadManger","TmpFolder : " + tmpFolder.getAbsolutePath());

            // The watched path has to match the absolute paths used as keys when downloads are
            // enqueued, or onEvent never finds a download id.
            downloadObserver = new DownloadProgressObserver(tmpFolder.getAbsolutePath() + "/");
            downloadObserver.startWatching();
            context.startService(new Intent(context, DownloadService.class));

            // Restoring must run before installing, so that the maps already hold running and
            // successful downloads from an earlier run when finishDownload and removeBookDownload
            // look them up.
            restoreCurrentDownloads();

            // Successful downloads whose completion broadcast arrived while the app was not
            // running are finished here. A file that no longer exists has its system entry removed
            // instead.
            installCompletedDownloads();
        } else {
            Log.e("DownloadManger","Failed to create temporary folder");
        }
    }

    /**
     * Scan all completed downloads and start installation for those
     * that are completed but their installation has not started yet
     */
    private void installCompletedDownloads() {
        Log.d("DownloadManger","start installations...");
        ArrayList<Long> downloadIds = getDownloadIdsByStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (Long downloadId : downloadIds) {
            DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
            if (downloadInfo != null) {
                File file = new File(URI.create(downloadInfo.localUri));
                if (file.exists()) {
                    finishDownload(downloadInfo.bookId, downloadInfo.localUri.replace("file://",""));
                } else {
                    removeDownloadEntry(downloadId);
                }
            }
        }

    }

    /**
     * Cancel the download and remove it from the download queue
     *
     * @param id
     * @return Always returns true
     */
    public boolean cancelDownload(String id) {
        removeBookDownload(id);
        EventsManager.getInstance().publishDownloadCancelEvent(id, DownloadCancelEvent.CancelReason.CANCELED);
        return true;
    }

    /**
     * Receive the DownloadManager's intent and update the download status
     *
     * @param downloadId The internal "android" download id
     *
     */
    public void onDownloadReceive(long downloadId) {
        // The status is read again from the system, because the broadcast only says that something
        // changed for this id.
        int status = downloadManagerPro.getStatusById(downloadId);

        Log.d("DownloadManger","onDownloadReceive id="+downloadId +" ,status="+status);
        switch (status) {
            // A download was successfully downloaded.
            // lets finish it
            case DownloadManager.STATUS_SUCCESSFUL:
                DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
                if (downloadInfo != null) {
                    finishDownload(downloadInfo.bookId, downloadInfo.localUri.replace("file://",""));
                }
                break;

            // Handle download failure
            case DownloadManager.STATUS_FAILED:
                // Delete associated file
                downloadInfo = queryDownloadInfo(downloadId);
                // queryDownloadInfo returns null when the system has no row for the id, and this
                // line dereferences it without a check.
                EventsManager.getInstance().publishDownloadCancelEvent(downloadInfo.bookId, DownloadCancelEvent.CancelReason.FAILED);
                removeDownloadEntry(downloadId);
                break;
        }
    }

    /**
     * Pause a download
     *
     * @param id
     * @return Always return false
     */
    public boolean pauseDownload(String id) {
        // Only the pause event is published here; the system download itself is left untouched.
        // The method returns false in every case.
        EventsManager.getInstance().publishDownloadPauseEvent(id);
        return false;
    }

    /**
     * Resume a Paused download
     *
     * @param id
     * @return always returns false
     */
    public boolean resumeDownload(String id) {
        EventsManager.getInstance().publishDownloadResumeEvent(id);
        return false;
    }

    /**
     * Scenarios :
     * <p>
     * - Download not started : request the download
     * - Download is running : pause it, or cancel it if pausing is not available
     * - Download is paused : resume it, or cancel it if resuming is not available
     *
     * @param id Book ID
     * @return True if a new download was requested
     */
    public boolean startDownload(String id) {
        // A book with no known download id has never been enqueued, or its entry was removed, so a
        // new request is made.
        Long downloadId = downloadIdsByBookId.get(id);
        if (downloadId == null) {
            requestBookDownload(id);
            return true;
        }
        DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
        if (downloadInfo == null) {
            removeBookDownload(id);
            requestBookDownload(id);
            return true;
        }
        // Pending, successful and failed states fall through, so calling this method again while a
        // download is pending does nothing.
        switch (downloadInfo.status) {
            case DownloadManager.STATUS_RUNNING: {
                // Pause and resume are not always available from the system download manager.
                // Without them the only way to stop a download is to cancel it.
                if (DownloadManagerPro.isExistPauseAndResumeMethod()) {
                    pauseBookDownload(id);
                } else {
                    cancelBookDownload(id);
                }
                break;
            }
            case DownloadManager.STATUS_PAUSED: {
                if (DownloadManagerPro.isExistPauseAndResumeMethod()) {
                    resumeBookDownload(id);
                }else {
                    cancelBookDownload(id);
                }
                break;
            }
        }
        return false;
    }

    private void requestBookDownload(String id) {
        final Book book = ContentManager.getInstance().getBook(id);
        if (book == null) {
            return;
        }

        String token = null;
        String session = null;

        // The kind of login decides the route. Distributor and LMS users take the V2 book request
        // with a session, V2 users send their session and may also carry a v1 token, and any other
        // user gets neither.
        Object userInfos = UsersManager.getInstance().getUserInfos();
        if (userInfos instanceof APILoginResponseDistrib) {
            session = ((APILoginResponseDistrib) userInfos).getSession();
            token = null;
        } else
        if (userInfos instanceof APILoginResponseLMS) {
            // The LMS user token is sent through the V2 book request
            session = UsersManager.getInstance().getUserToken();
            token = null;
        } else
        if (userInfos instanceof APILoginResponseV2) {
            APILoginResponseV2 userInfosV2 = (APILoginResponseV2) userInfos;
            token = userInfosV2.token;
            session = userInfosV2.session;
        }

        // The start event is published before any URL is known, and startBookDownload publishes it
        // a second time once the download is enqueued.
        book.setDownloadProgress(0);
        EventsManager.getInstance().publishDownloadStartEvent(id);

        // The session takes precedence over the token, so a V2 user who has both always goes
        // through the V2 request.
        if (session != null) {
            // A link already stored on the book skips the API round trip. getLink is assumed to be
            // non-null here.
            if (!book.getLink().isEmpty()) {
                String url = book.getLink();
                // The book is passed by its local id, which startBookDownload looks up with
                // ContentManager.getBook and uses as the key of the maps.
                startBookDownload(id, url);
            } else {
                APIManager.getCurrentAPI().book(
                        new APIBookParamsV2(session, book.getApiId()),
                        new APIServiceV2.APIBookCallback(id) {
                            @Override
                            public void onError(APIError error) {
                                Log.e("api", error.getCode() + ": " + error.getMessage());
                                cancelDownload(id);
                            }

                            @Override
                            public void onSuccess(APIResponse<?> response) {
                                APIBookResponseV2 apiResponse = (APIBookResponseV2) response.getResponse();
                                String url = apiResponse.link;
                                if (url != null) {
                                    startBookDownload(mBookId, url);
                                } else {
                                    cancelDownload(id);
                                }
                            }
                        }
                );
            }
        } else if (token != null) {
            APIManager.getAPI("v1").book(
                    new APIBookParamsV1(token, book.getApiId()),
                    new APIServiceV1.APIBookCallback(id) {
                        @Override
                        public void onError(APIError error) {
                            Log.e("api", error.getCode() + ": " + error.getMessage());
                            cancelDownload(id);
                        }

                        @Override
                        public void onSuccess(APIResponse<?> response) {
                            APIBookResponseV1 apiResponse = (APIBookResponseV1) response.getResponse();
                            String url = apiResponse.link;
                            if (url != null) {
                                startBookDownload(mBookId, url);
                            } else {
                                cancelDownload(id);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Pause the download.
     *
     * @param id
     */
    private void pauseBookDownload(String id) {
        Long downloadIds = downloadIdsByBookId.get(id);
        if (downloadIds != null) {
            downloadManagerPro.pauseDownload(downloadIds);
        }
    }

    /**
     * Resume a paused download.
     *
     * @param id
     */
    private void resumeBookDownload(String id) {
        Long downloadIds = downloadIdsByBookId.get(id);
        if (downloadIds != null) {
            downloadManagerPro.resumeDownload(downloadIds);
        }
    }

    /**
     * Extract and return the BookId from the DownloadManager's record description
     * @param description
     * @return
     */
    private String extractBookId(String description) {
        String bookId = "";
        if (isBookIdDescription(description)) {
            // Everything after the "BookId:" prefix is taken as the id. A description without the
            // prefix gives an empty string.
            bookId = description.substring("BookId:".length());
        }
        return bookId;
    }

    /**
     * Tell if the description field contains the booId
     *
     * @param description
     * @return True if it contains a bookId
     */
    private boolean isBookIdDescription(String description) {
        return description.startsWith("BookId:");
    }

    /**
     * Get all current download ids
     *
     * @param status Status of the download's to get returned
     * @return
     */
    private ArrayList<Long> getDownloadIdsByStatus(int status) {
        ArrayList<Long> downloadIds = new ArrayList<>();

        Log.d("DownloadManger","getBooksByStatus "+status);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(status);
        // The filter accepts a bitmask, so a single status or a union of statuses can be passed.
        Cursor downloadCursor = systemDownloadManager.query(query);
        int idColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
        int descriptionColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);

        for (downloadCursor.moveToFirst(); ! downloadCursor.isAfterLast(); downloadCursor.moveToNext()) {
            String description = downloadCursor.getString(descriptionColumnIndex);

            // Do not consider non-compatible downloads
            if (isBookIdDescription(description)) {
                long id = downloadCursor.getLong(idColumnIndex);
                downloadIds.add(id);
            }
        }
        downloadCursor.close();

        return downloadIds;
    }

    private void restoreCurrentDownloads() {
        Log.d("DownloadManger","retrieve current downloads...");
        DownloadManager.Query query = new DownloadManager.Query();
        // Failed downloads are left out, so an id that failed while the app was closed is never
        // put back into the maps.
        query.setFilterByStatus(    DownloadManager.STATUS_RUNNING
                                  | DownloadManager.STATUS_PAUSED
                                  | DownloadManager.STATUS_PENDING
                                  | DownloadManager.STATUS_SUCCESSFUL
        );
        Cursor downloadCursor = systemDownloadManager.query(query);
        int idColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
        int descriptionColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
        int localUri = downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

        for (downloadCursor.moveToFirst(); ! downloadCursor.isAfterLast(); downloadCursor.moveToNext()) {
            String description = downloadCursor.getString(descriptionColumnIndex);

            // Do not consider non-compatible downloads
            if (isBookIdDescription(description)) {
                String bookId = extractBookId(description);
                if (!bookId.isEmpty()) {
                    String fileUri = downloadCursor.getString(localUri);
                    // A null local URI means no destination file is known yet, and such a download
                    // is not tracked.
                    if (fileUri != null) {
                        long downloadId = downloadCursor.getLong(idColumnIndex);
                        downloadIdsByBookId.put(bookId, downloadId);

                        String filePath = fileUri.replace("file://","");
                        downloadIdsByFilePath.put(filePath, downloadId);
                        filePathsByBookId.put(bookId, filePath);

                    }
                }
             }
        }
        downloadCursor.close();

    }

    /**
     * Completion of a download and start installation
     *
     * Rename the downloaded file and publish the download end event.
     *
     * @param bookId
     * @param filePath
     */
    private void finishDownload(String bookId, String filePath) {
        // The file is renamed to <bookId>.zip inside the temporary folder, and that path is what
        // the installation receives. The result of renameTo is not checked.
        String outputPath = tmpPath + "/" + bookId + ".zip";

        File outputFile = new File(outputPath);
        new File(filePath).renameTo(outputFile);
        // Start installation
        EventsManager.getInstance().publishDownloadEndEvent(bookId, outputPath);

        // Remove it from the download lists
        removeBookDownload(bookId);
    }

    /**
     *  Return all information relative to a download id
     *  It is useful to know which book is downloaded from its id
     *
     * @param downloadId
     * @return
     */
    private DownloadInfo queryDownloadInfo(long downloadId) {
        DownloadInfo downloadInfo = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = systemDownloadManager.query(query);
        if (cursor.moveToFirst()) {
            downloadInfo = new DownloadInfo();

            downloadInfo.bookId = extractBookId(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION)));
            downloadInfo.localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            // The byte counts are read with getInt, so the values are limited to the int range.
            downloadInfo.bytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            downloadInfo.totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            downloadInfo.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        }
        cursor.close();
        return downloadInfo;
    }

    /**
     * Start the download of a book file
     *
     * @param bookId The book Id
     * @param path Url to download the book from
     */
    private void startBookDownload(String bookId, String path) {
        Book book = ContentManager.getInstance().getBook(bookId);
        // A random UUID is appended so that two downloads of the same book never share a
        // destination file.
        final File file = new File(tmpPath+"/"+book.getApiId() + UUID.randomUUID().toString());

        Log.d("_startBookDownload", ">> " + file);

        DownloadManager.Request request = new DownloadManagerPro.RequestPro(Uri.parse(path));
        request.setTitle(book.getTitle());
        // This description is the only link between a system download and its book. It is what
        // lets extractBookId recover the id after a restart.
        request.setDescription("BookId:" + book.getId());
        request.setDestinationUri(Uri.fromFile(file));

        long downloadId = systemDownloadManager.enqueue(request);
        // All three maps are updated together. removeDownloadEntry depends on filePathsByBookId to
        // find the matching key in downloadIdsByFilePath.
        downloadIdsByBookId.put(bookId, downloadId);
        downloadIdsByFilePath.put(file.getAbsolutePath(), downloadId);
        filePathsByBookId.put(bookId, file.getAbsolutePath());

        EventsManager.getInstance().publishDownloadStartEvent(bookId);
    }

    /**
     * Cancel a download
     *
     * Deletes the downloaded file and remove any entry in the
     * DownloadManager
     *
     * @param id
     */
    private void cancelBookDownload(String id) {
        removeBookDownload(id);
    }

    /**
     * Remove a download from the queue
     *
     * Deletes the downloaded file and remove any entry in the
     * DownloadManager
     *
     * @param id
     */
    private void removeBookDownload(String id) {
        Long downloadId = downloadIdsByBookId.get(id);
        if (downloadId != null) {
            removeDownloadEntry(downloadId);
            downloadIdsByFilePath.remove(filePathsByBookId.remove(id));
            downloadIdsByBookId.remove(id);
        }
    }

    /**
     * Remove a download entry and it's associated file
     *
     * @param downloadId
     */
    private void removeDownloadEntry(long downloadId) {
        DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
        // The system entry is removed before the file is checked. The local URI was read
        // beforehand, so the path is still known.
        systemDownloadManager.remove(downloadId);
        // queryDownloadInfo returns null when the system has no row for the id; nothing more is
        // known about the download then.
        if (downloadInfo == null) {
            return;
        }
        downloadIdsByBookId.remove(downloadInfo.bookId);
        if (downloadInfo.localUri != null) {
            File file = new File(URI.create(downloadInfo.localUri));
            if (file.exists()) {
                file.delete();
            }
        }
        // The path key comes from filePathsByBookId and not from localUri, because the two may
        // differ in their scheme prefix.
        downloadIdsByFilePath.remove(filePathsByBookId.get(downloadInfo.bookId));
        filePathsByBookId.remove(downloadInfo.bookId);
    }

    public static DownloadManagerNative getInstance() {
        return INSTANCE;
    }

}
