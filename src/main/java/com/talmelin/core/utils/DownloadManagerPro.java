package com.talmelin.core.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wraps the system DownloadManager and reaches its hidden pauseDownload/resumeDownload(long...)
 * by reflection where the platform has them.
 */
public class DownloadManagerPro {
    private static final String TAG = DownloadManagerPro.class.getSimpleName();
    /**
     * Null when the platform lacks the method; pause and resume then do nothing.
     */
    private static Method pauseDownload;
    private static Method resumeDownload;

    static {
        try {
            pauseDownload = DownloadManager.class.getMethod("pauseDownload", long[].class);
            resumeDownload = DownloadManager.class.getMethod("resumeDownload", long[].class);
        } catch (NoSuchMethodException ignored) {
            // not on this platform: pause and resume stay unavailable
        }
    }

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public static boolean isExistPauseAndResumeMethod() {
        return pauseDownload != null && resumeDownload != null;
    }

    /**
     * One of the DownloadManager.STATUS_* values, or -1 when the download is unknown.
     */
    public int getStatusById(long downloadId) {
        int status = -1;
        // Try-with-resources skips a null cursor, so a failed query gives -1.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst())
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        }
        return status;
    }

    private void invoke(Method method, long id) {
        if (method == null) return;
        try {
            // Passed as a single long[] argument matching the reflected long... parameter; a
            // primitive array is not spread into varargs.
            method.invoke(downloadManager, new long[]{id});
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the pause or resume worked.
            Log.e(TAG, method.getName() + " " + id + ": " + e.getMessage());
        }
    }

    public void pauseDownload(long downloadId) {
        invoke(pauseDownload, downloadId);
    }

    public void resumeDownload(long downloadId) {
        invoke(resumeDownload, downloadId);
    }

    /**
     * A system download request; the subclass keeps requests made for this wrapper apart.
     */
    public static class RequestPro extends DownloadManager.Request {
        public RequestPro(Uri uri) {
            super(uri);
        }
    }
}
