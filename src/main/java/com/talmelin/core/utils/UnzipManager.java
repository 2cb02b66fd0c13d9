/*
 * Extracts zip archives into a target folder, either synchronously with a progress listener or
 * asynchronously through an AsyncTask that reports start, finish and failure through
 * EventsManager. Asynchronous requests are grouped by key: while a job for a key runs, further
 * requests only add their id to that job's sources, and every source receives the finished event.
 * Jobs sit in two maps, by id for progress lookups and by key for grouping, and both entries are
 * removed once the task completes. Both paths write entries through extractEntry, which skips
 * files that would land outside the target folder.
 */
package com.talmelin.core.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talmelin.core.managers.EventsManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnzipManager {
    /**
     * State for one asynchronous extraction, shared by the request side, the background work that
     * updates progress and error, and the completion handler.
     */
    private class UnzipJob {
        public final String key;
        public final Long id;
        /**
         * Ids of every request merged into this job; being a set, an id added twice is notified
         * once.
         */
        public final HashSet<String> sources;
        public float progress;
        public UnzipError error;

        public UnzipJob(String source, String key) {
            this.sources = new HashSet<>();

            // The id is a millisecond timestamp, bumped past the previous id when two jobs are
            // created in the same millisecond.
            this.id = nextJobId();
            this.key = key;

            this.sources.add(source);
            this.progress = 0;
        }
    }

    public interface UnzipListener {
        public void onProgress(String id, int progress);
    }

    private final HashMap<Long, UnzipJob> tasksById;
    private final HashMap<String, UnzipJob> tasksByPage;

    private static long lastJobId = 0L;

    /**
     * Static and synchronized, so ids stay distinct and increasing across all instances and
     * threads.
     */
    private static synchronized long nextJobId() {
        lastJobId = Math.max(new Date().getTime(), lastJobId + 1);
        return lastJobId;
    }

    public UnzipManager() {
        this.tasksById = new HashMap<>();
        this.tasksByPage = new HashMap<>();
    }

    /**
     * Sums the declared sizes of all entries and returns 0 if the archive cannot be opened.
     * ZipEntry.getSize gives -1 for an unknown size, which lowers the total by one.
     */
    public static long getUncompressedSize(String zipFile) {
        ZipFile file;

        try {
            file = new ZipFile(new File(zipFile));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        long size = 0L;
        Enumeration<? extends ZipEntry> enumeration = file.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = enumeration.nextElement();
            size += entry.getSize();
        }

        return size;
    }

    /**
     * Stops at the first entry that fails to extract and returns IO_EXCEPTION.
     */
    public static UnzipError unzipSync(String id, String zipUri, String targetFolder, boolean deleteZipFile, UnzipListener listener) {
        long start = System.currentTimeMillis();

        // Accepts a URI string; only its path part is used to find the archive file.
        String filePath = Uri.parse(zipUri).getPath();
        File file = new File(filePath);
        ZipFile zipFile;

        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            e.printStackTrace();
            return UnzipError.ZIP_EXCEPTION;
        } catch (IOException e) {
            e.printStackTrace();
            return UnzipError.IO_EXCEPTION;
        }

        // Count zip entries
        int count = 0;
        {
            // Entries are counted first so each step's progress can be expressed as a percentage
            // of the total.
            Enumeration<? extends ZipEntry> it = zipFile.entries();
            while (it.hasMoreElements()) {
                it.nextElement();
                ++count;
            }
        }

        int i = 0;
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry nextElement = e.nextElement();
            try {
                extractEntry(zipFile, nextElement, targetFolder);
            } catch (IOException ee) {
                Log.e("UnzipManager", ee.getMessage());
                return UnzipError.IO_EXCEPTION;
            }

            // Progress is computed before the counter advances and uses integer division, so with
            // 4 entries the listener sees 0, 25, 50 and 75, never 100. An empty archive skips the
            // loop, so the count is never divided by zero.
            float progress = (i * 100l / count);
            if (null != listener) {
                listener.onProgress(id, (int)progress);
            }

            ++i;
        }

        // Reached only when every entry was extracted; an early return leaves the archive in
        // place.
        if (deleteZipFile) {
            Log.i("UnzipManager", "The zip file deleted : " + file.delete() + " " + file.getPath());
        }

        Log.d("Optim", "unzipSync " + (System.currentTimeMillis() - start));

        return UnzipError.NO_ERROR;
    }

    public float getProgress(long id) {
        // Unknown ids, including finished jobs already removed from the map, are logged and read
        // as 0.
        if (tasksById.containsKey(id)) {
            return tasksById.get(id).progress;
        } else {
            Log.e("UnzipManager", "The unzip with id " + id + " does not exist.");
        }
        return 0;
    }

    public void unzipAsync(String id, String key, String zipUri, String targetFolder) {
        // Passes no extra value to the started event.
        enqueueUnzip(id, key, zipUri, targetFolder, null);
    }

    private void enqueueUnzip(String id, String key, String zipUri, String targetFolder, Object extra) {
        // A job for this key is already running, so the new id joins it and this request's zipUri
        // and targetFolder are not used.
        if (tasksByPage.containsKey(key)) {
            tasksByPage.get(key).sources.add(id);
        } else {
            UnzipJob job = new UnzipJob(id, key);
            tasksByPage.put(key, job);
            tasksById.put(job.id, job);

            // The started event is published before the task is launched, carrying the job's
            // generated id.
            EventsManager.getInstance().publishUnzipStartedEvent(key,job.id, extra);

            // execute runs doInBackground off the main thread and then onPostExecute back on it.
            new UnzipTask(job, zipUri, targetFolder).execute();
        }
    }

    private class UnzipTask extends AsyncTask<String, Void, Boolean> {
        private final UnzipJob job;
        private final String zipPath;
        private final String destination;

        public UnzipTask(UnzipJob job, String zipPath, String destination) {
            this.job = job;
            this.zipPath = zipPath;
            this.destination = destination;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Ignores the execute arguments and asks for the archive to be deleted after a full
            // extraction.
            return unzipInBackground(zipPath, destination, job.id, true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Every source merged into the job gets its own finished event, while a failure is
            // published once per job with the error recorded by setTaskError.
            if (success) {
                for (String source : job.sources) {
                    EventsManager.getInstance().publishUnzipFinishedEvent(source, job.key, job.id);
                }
            } else {
                EventsManager.getInstance().publishUnzipFailedEvent(job.key, job.id, job.error);
            }

            // Removing both entries lets a later request for the same key start a new job.
            tasksByPage.remove(job.key);
            tasksById.remove(job.id);
        }
    }

    /**
     * Same steps as unzipSync, but errors are stored on the job and progress is written to the job
     * for getProgress instead of to a listener.
     */
    private boolean unzipInBackground(String zipUri, String targetFolder, long id, boolean deleteZipFile) {
        long start = System.currentTimeMillis();

        String filePath = Uri.parse(zipUri).getPath();
        File file = new File(filePath);
        ZipFile zipFile;

        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            e.printStackTrace();

            setTaskError(e, UnzipError.ZIP_EXCEPTION, id);

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            setTaskError(e, UnzipError.IO_EXCEPTION, id);

            return false;
        }

        // Count zip entries
        int count = 0;
        {
            Enumeration<? extends ZipEntry> it = zipFile.entries();
            while (it.hasMoreElements()) {
                it.nextElement();
                ++count;
            }
        }

        int i = 0;
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry nextElement = e.nextElement();
            try {
                extractEntry(zipFile, nextElement, targetFolder);
            } catch (IOException ee) {
                setTaskError(ee, UnzipError.IO_EXCEPTION, id);
                return false;
            }

            float progress = (i * 100l / count);
            // The job stays in tasksById until onPostExecute, so this lookup finds it while the
            // loop runs.
            tasksById.get(id).progress = progress;

            ++i;
        }

        if (deleteZipFile) {
            Log.i("UnzipManager", "The zip file deleted : " + file.delete() + " " + file.getPath());
        }

        Log.d("Optim", "unzipSync " + (System.currentTimeMillis() - start));

        return true;
    }

    private void setTaskError(Exception exception, UnzipError type, long taskId) {
        if (null != exception) {
            Log.e("UnzipManager", exception.getMessage());
        }

        // The job must still be registered under taskId; onPostExecute reads this error later.
        tasksById.get(taskId).error = type;
    }

    private static void extractEntry(ZipFile zipFile, ZipEntry zipEntry, String targetFolder) throws IOException {
        // Directories are created straight from the entry name.
        if (zipEntry.isDirectory()) {
            File dir = new File(targetFolder, zipEntry.getName());
            dir.mkdirs();
        } else {
            String canonicalTargetPath = new File(targetFolder).getCanonicalPath();
            File targetFile = new File(targetFolder, zipEntry.getName());
            // Canonical paths resolve ".." segments and links before the prefix comparison.
            String canonicalEntryPath = targetFile.getCanonicalPath();

            // Check that the destination of the file is really in the target directory
            if (canonicalEntryPath.startsWith(canonicalTargetPath + File.separator)) {
                // Check if the parent folder exists, creates it if not
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }

                // Reads the entry through a 32 KiB buffer; the stream is closed after
                // FileUtils.writeFile returns.
                BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry), 32 * 1024);
                Log.d("UnzipManager", "unzipEntry " + targetFile);

                FileUtils.writeFile(targetFile, inputStream);
                inputStream.close();
            } else {
                // For target /data/out, an entry named ../x resolves to /data/x, which lacks the
                // /data/out/ prefix, so it is logged and skipped without an error and extraction
                // goes on.
                Log.e("UnzipManager", "Zip Path Traversal Vulnerability: " + canonicalEntryPath);
            }
        }
    }
}
