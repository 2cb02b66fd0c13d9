// Stand-in for com.tonyodev.fetch2 (not served here): a small download library. Each enqueued request is
// downloaded with OkHttp on a pool of background threads (concurrent limit from the configuration) into its
// file, resuming with a Range request after a pause and retrying failures up to the configured attempts.
// Listeners and callbacks run on the main thread. Downloads are kept in memory for the life of the process.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Downloads exist only in this map; Fetch2 stores them in a database, so they outlast the process.
 */
public class Fetch {
    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool;
    private final int maxAttempts;

    private Fetch(FetchConfiguration configuration) {
        pool = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
        maxAttempts = configuration.autoRetryMaxAttempts;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> funcError) {
        Download d = new Download(request);
        synchronized (this) {
            if (downloads.containsKey(d.id)) {
                if (funcError != null)
                    main.post(() -> funcError.call(new Error("REQUEST_ALREADY_EXIST", null)));
                return this;
            }
            downloads.put(d.id, d);
        }
        notify(d, FetchListener::onAdded);
        notify(d, (l, s) -> l.onQueued(s, false));
        if (func != null)
            main.post(() -> func.call(request));
        start(d);
        return this;
    }

    public Fetch pause(int id) {
        Download d = change(id, Status.PAUSED, Status.QUEUED, Status.DOWNLOADING);
        if (d != null)
            notify(d, FetchListener::onPaused);
        return this;
    }

    public Fetch resume(int id) {
        Download d = change(id, Status.QUEUED, Status.PAUSED);
        if (d != null) {
            notify(d, FetchListener::onResumed);
            start(d);
        }
        return this;
    }

    public Fetch cancel(int id) {
        Download d = change(id, Status.CANCELLED, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED);
        if (d != null)
            notify(d, FetchListener::onCancelled);
        return this;
    }

    /** Forgets the download (its file stays where it is). */
    public Fetch remove(int id) {
        Download d;
        synchronized (this) {
            d = downloads.remove(id);
            if (d == null)
                return this;
            d.status = Status.REMOVED;
            d.run++;
        }
        notify(d, FetchListener::onRemoved);
        return this;
    }

    public Fetch getDownload(int id, Func2<Download> func) {
        Download d;
        synchronized (this) {
            d = downloads.get(id);
            d = d != null ? d.copy() : null;
        }
        Download result = d;
        main.post(() -> func.call(result));
        return this;
    }

    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (this) {
            for (Download d : downloads.values())
                list.add(d.copy());
        }
        main.post(() -> func.call(list));
        return this;
    }

    private synchronized Download change(int id, Status to, Status... from) {
        Download d = downloads.get(id);
        if (d == null)
            return null;
        for (Status s : from) {
            if (d.status == s) {
                d.status = to;
                d.run++; // stops a transfer in progress
                return d;
            }
        }
        return null;
    }

    private void start(Download d) {
        int run;
        synchronized (this) {
            run = ++d.run;
        }
        pool.execute(() -> run(d, run));
    }

    private synchronized boolean active(Download d, int run) {
        return d.run == run && d.status == Status.DOWNLOADING;
    }

    private void run(Download d, int run) {
        synchronized (this) {
            if (d.run != run || d.status != Status.QUEUED)
                return;
            d.status = Status.DOWNLOADING;
        }
        notify(d, run, (l, s) -> l.onStarted(s, Collections.singletonList(new DownloadBlock(s.getProgress())), 1));
        Error error = null;
        Throwable cause = null;
        for (int attempt = 0; attempt <= maxAttempts && active(d, run); attempt++) {
            try {
                error = transfer(d, run);
                cause = null;
            } catch (IOException e) {
                error = new Error("CONNECTION_ERROR", null);
                cause = e;
            }
            if (error == null)
                break;
        }
        synchronized (this) {
            if (!active(d, run))
                return; // paused, cancelled or removed meanwhile
            d.status = error == null ? Status.COMPLETED : Status.FAILED;
        }
        if (error == null) {
            notify(d, run, FetchListener::onCompleted);
        } else {
            Error e = error;
            Throwable t = cause;
            notify(d, run, (l, s) -> l.onError(s, e, t));
        }
    }

    /** Downloads the rest of the file; returns the error of an HTTP failure, else null (done or stopped). */
    private Error transfer(Download d, int run) throws IOException {
        File file = new File(d.file);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        long start = file.length();
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(d.url);
        if (start > 0)
            request.header("Range", "bytes=" + start + "-");
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful())
                return new Error("HTTP_ERROR", new Error.HttpResponse(response.code(), response.body().string()));
            boolean append = response.code() == 206;
            long length = response.body().contentLength();
            synchronized (this) {
                d.downloaded = append ? start : 0;
                d.total = length < 0 ? -1 : d.downloaded + length;
            }
            long began = System.nanoTime(), first = d.downloaded;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (!active(d, run))
                        return null;
                    out.write(buffer, 0, n);
                    int progress;
                    long eta = -1, speed;
                    synchronized (this) {
                        d.downloaded += n;
                        progress = d.getProgress();
                        speed = (d.downloaded - first) * 1000 / Math.max(1, (System.nanoTime() - began) / 1000000);
                        if (d.total > 0 && speed > 0)
                            eta = (d.total - d.downloaded) * 1000 / speed;
                    }
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long e = eta, s = speed;
                        notify(d, run, (l, c) -> l.onProgress(c, e, s));
                    }
                }
            }
        }
        synchronized (this) {
            d.total = d.downloaded;
        }
        return null;
    }

    /** A callback of one transfer run: dropped if the download was paused, cancelled or removed before it is delivered. */
    private void notify(Download d, int run, BiConsumer<FetchListener, Download> call) {
        notify(d, (l, s) -> {
            synchronized (this) {
                if (d.run != run)
                    return;
            }
            call.accept(l, s);
        });
    }

    private void notify(Download d, BiConsumer<FetchListener, Download> call) {
        Download snapshot;
        synchronized (this) {
            snapshot = d.copy();
        }
        main.post(() -> {
            for (FetchListener l : listeners)
                call.accept(l, snapshot);
        });
    }
}
