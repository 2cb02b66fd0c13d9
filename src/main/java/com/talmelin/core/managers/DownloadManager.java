/*
 * Downloads book archives through the Fetch library, using the book id as each request's tag so
 * every listener callback can map back to its book. startDownload leads to beginDownload, which
 * picks a token by the type of the logged-in user's info and either uses the book's own link or
 * asks the API for one; the answer reaches handleLinkResponse and then enqueueDownload. The
 * listener records Fetch ids when downloads start, publishes progress, and on completion moves the
 * file to tmpPath/<bookId>.zip and publishes the end event. Cancelling marks the book id in
 * canceledDownloads, and the listener cancels and removes any download whose tag is marked. init
 * must run before any other call, since it creates the Fetch instance, adds the listener and
 * restores downloads left from an earlier run.
 */
package com.talmelin.core.managers;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v1.APIServiceV1;
import com.talmelin.core.apis.v1.book.APIBookParamsV1;
import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.book.APIBookLinkParams;
import com.talmelin.core.apis.v2.book.APIBookParamsV2;
import com.talmelin.core.apis.v2.book.APIBookResponseV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.StringUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DownloadManager
{
    private final static DownloadManager instance = new DownloadManager();

    /**
     * Maps book id to Fetch download id; filled in onStarted and restoreDownloads, and emptied by
     * onRemoved or when a failed download is restarted.
     */
    private final HashMap<String, Integer > downloadIds = new HashMap<>();
    /**
     * Only whether a key is present matters. A mark set before Fetch reports a download makes the
     * listener cancel it as soon as it is queued or started; onRemoved and beginDownload clear it.
     */
    private final HashMap<String, Boolean> canceledDownloads = new HashMap<>();
    private String tmpPath;
    private Fetch fetch;

    public static DownloadManager getInstance()
    {
        return instance;
    }

    /**
     * Always returns true. Without a known id (for example, while the link is still being
     * requested) only the mark is set, and the listener stops the download once Fetch reports it.
     */
    public boolean cancelDownload(String bookId)
    {
        Integer downloadId = downloadIds.get(bookId);
        if(downloadId != null)
            fetch.cancel(downloadId).remove(downloadId);

        canceledDownloads.put(bookId, true);
        Book book = ContentManager.getInstance().getBook(bookId);
        if(book != null)
            book.setDownloadCanceled(true);
        EventsManager.getInstance().publishDownloadCancelEvent(bookId, DownloadCancelEvent.CancelReason.CANCELED);
        return true;
    }

    public Set<String> getDownloadsInProgress()
    {
        // Live key view of the map, so it changes as downloads start and are removed.
        return downloadIds.keySet();
    }

    public void init(Context context)
    {
        // Up to four downloads run at once, and a failing download is retried up to three times
        // before onError.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(4)
                .setAutoRetryMaxAttempts(3)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        FetchListener fetchListener = new FetchListener() {
            @Override
            public void onQueued(Download download, boolean waitingNetwork) {
                Log.d("DownloadManger", "onQueued " + waitingNetwork + " " + download.getTag());
                // Catches a download cancelled before it had an id in downloadIds, which
                // cancelDownload could not reach directly.
                if(canceledDownloads.get(download.getTag()) != null) {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }

            @Override
            public void onWaitingNetwork(Download download) {
                Log.d("DownloadManger", "onWaitingNetwork " + download.getTag());
                if(canceledDownloads.get(download.getTag()) != null) {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }

            @Override
            public void onCompleted(Download download) {
                Log.d("DownloadManger", "onCompleted " + download.getTag());
                // On success the file is moved to its final name and the Fetch record is removed;
                // a download cancelled meanwhile is dropped (its onRemoved deletes the file).
                if(canceledDownloads.get(download.getTag()) == null)
                    installDownload(download);
            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                Log.d("DownloadManger", "onError " + download.getTag() + " : "+(error.getHttpResponse() != null ? error.getHttpResponse().getErrorResponse() : "null"));
                // The book is reported as FAILED and the Fetch record dropped, so a later
                // startDownload starts afresh instead of finding this id.
                EventsManager.getInstance().publishDownloadCancelEvent(download.getTag(), DownloadCancelEvent.CancelReason.FAILED);
                fetch.remove(download.getId());
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                Log.d("DownloadManger", "onProgress " + download.getProgress() + " " + download.getTag());
                // Progress is not published for marked books, so listeners stop seeing progress
                // once a cancel is requested.
                if(canceledDownloads.get(download.getTag()) == null)
                    EventsManager.getInstance().publishDownloadProgressEvent(download.getTag(), download.getProgress());
            }

            @Override
            public void onPaused(Download download) {
                Log.d("DownloadManger", "onPaused " + download.getTag());
            }

            @Override
            public void onResumed(Download download) {
                Log.d("DownloadManger", "onResumed " + download.getTag());
            }

            @Override
            public void onCancelled(Download download) {
                Log.d("DownloadManger", "onCancelled " + download.getTag());
            }

            @Override
            public void onRemoved(Download download) {
                Log.d("DownloadManger", "onRemoved " + download.getTag());

                if(canceledDownloads.get(download.getTag()) != null)
                {
                    // Clearing the mark here keeps canceledDownloads from growing; beginDownload
                    // also clears it for a new attempt.
                    canceledDownloads.remove(download.getTag());
                    EventsManager.getInstance().publishDownloadCancelEvent(download.getTag(), DownloadCancelEvent.CancelReason.CANCELED);
                }

                downloadIds.remove(download.getTag());
                // After installDownload has renamed the file, the old path no longer exists and
                // the zip is kept; if the rename failed, the file is deleted here.
                File file = new File(download.getFile());
                if(file.exists())
                    file.delete();
            }

            @Override
            public void onDeleted(Download download) {
                Log.d("DownloadManger", "onDeleted " + download.getTag());
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {
                Log.d("DownloadManger", "onDownloadBlockUpdated " + download.getTag());
                Log.d("DownloadManger", downloadBlock.getProgress() + "%");
                if(canceledDownloads.get(download.getTag()) == null)
                    EventsManager.getInstance().publishDownloadProgressEvent(download.getTag(), download.getProgress());
            }

            @Override
            public void onAdded(Download download) {
                Log.d("DownloadManger", "onAdded " + download.getTag());
            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {
                Log.d("DownloadManger", "onStarted " + download.getTag());
                // The id is recorded only when the download was not cancelled meanwhile; otherwise
                // it is cancelled and removed at once.
                if(canceledDownloads.get(download.getTag()) == null)
                    downloadIds.put(download.getTag(), download.getId());
                else {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }
        };

        fetch.addListener(fetchListener);

        // Downloads from an earlier run are restored only when a temporary path is available.
        tmpPath = ContentManager.getInstance().getTmpPath();
        if(tmpPath != null){
            File tmpDir = new File(tmpPath);
            if(!tmpDir.exists())
                tmpDir.mkdirs();
            Log.d("DownloadManger", "TmpFolder : " + tmpDir.getAbsolutePath());
            // Runs after the listener is added, so restored downloads still report through it.
            fetchCurrentDownloads();
        }
        else
            Log.e("DownloadManger", "Failed to create temporary folder");
    }

    public void log()
    {
        fetch.getDownloads(downloads -> {
            logDownloads(downloads);
        });
    }

    public boolean pauseDownload(String bookId)
    {
        Integer downloadId = downloadIds.get(bookId);
        if(downloadId != null)
            fetch.pause(downloadId);

        EventsManager.getInstance().publishDownloadPauseEvent(bookId);
        // Always returns false, and the pause event is published even when no Fetch id is known
        // for the book.
        return false;
    }

    public boolean resumeDownload(String bookId)
    {
        Integer downloadId = downloadIds.get(bookId);
        if(downloadId != null)
            fetch.resume(downloadId);

        EventsManager.getInstance().publishDownloadResumeEvent(bookId);
        // Same pattern as pauseDownload: false is always returned and the resume event is
        // published whether or not an id was known.
        return false;
    }

    public boolean startDownload(String bookId)
    {
        // A book already tracked is not started again: its current status is fetched
        // asynchronously and handled there, and false is returned.
        Integer downloadId = downloadIds.get(bookId);
        if(downloadId != null)
        {
            fetch.getDownload(downloadId, download -> {
                handleDownloadStatus(download);
            });
            return false;
        }

        return beginDownload(bookId);
    }

    private void installDownload(Download download) {
        String bookId = download.getTag();
        Log.d("DownloadManger", "StartInstallation " + bookId);
        // The final name uses the book id: bookId "b12" with tmpPath "/t" gives "/t/b12.zip",
        // while the temporary file was named from the api id and a UUID.
        String link = tmpPath + "/" + bookId + ".zip";

        File file = new File(download.getFile());
        if(file.exists()) {
            file.renameTo(new File(link));
            EventsManager.getInstance().publishDownloadEndEvent(bookId, link);
        }

        // The Fetch record is removed whether or not the file was found, so the end event is
        // published only when a file was actually moved.
        fetch.remove(download.getId());
    }

    private void requestDownloadLink(String token, Book book)
    {
        // The link request is made only when the current API is V2; with any other API nothing is
        // requested and no event follows.
        if(APIManager.getCurrentAPI() instanceof APIServiceV2)
        {
            ((APIServiceV2)APIManager.getCurrentAPI()).getDownloadLink(new APIBookLinkParams(token, book.getContentId(), book.getVersion(), book.getBookType()), new APIServiceV2.APIDownloadLinkCallback(book.getId())
            {
                @Override
                public void onError(APIError error)
                {
                    // mBookId is the book id passed to the callback's constructor, which carries
                    // it into these handlers.
                    handleLinkError(error, mBookId);
                }

                @Override
                public void onSuccess(APIResponse<?> response)
                {
                    handleLinkResponse(response, mBookId);
                }

            });
        }
    }

    private void requestBookV2(String token, Book book)
    {
        APIManager.getCurrentAPI().book(new APIBookParamsV2(token, book.getApiId()), new APIServiceV2.APIBookCallback(book.getId())
        {
            @Override
            public void onError(APIError error) {
                handleLinkError(error, mBookId);
            }

            @Override
            public void onSuccess(APIResponse<?> response) {
                handleLinkResponse(response, mBookId);
            }

        });
    }

    private static void logDownloads(List downloads)
    {
        Log.d("DownloadManger", "Downloads:\n");
        for (Object object: downloads)
        {
            Download download = (Download)object;
            String bookId = download.getTag();
            Log.d("DownloadManger", download.getStatus().name() + ":" + bookId + "\n");
        }
    }

    /**
     * Rebuilds state from Fetch after a restart: downloads still running are tracked again,
     * completed ones that finished while nothing was listening are installed now, and any other
     * status, as well as an empty tag, is skipped.
     */
    private void restoreDownloads(List downloads)
    {
        for (Object object: downloads)
        {
            Download download = (Download)object;
            String bookId = download.getTag();
            if(bookId.isEmpty())
                continue;
            switch (download.getStatus())
            {
                case DOWNLOADING: {

                    downloadIds.put(bookId, download.getId());
                    break;
                }
                case COMPLETED:
                {
                    installDownload(download);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void handleLinkResponse(APIResponse<?> response, String bookId)
    {
        String link = null;

        // The link comes from the link field of a V1 or V2 book response, or is the response
        // itself when that is a String; any other result, or no response, cancels the download.
        if(response != null)
        {
            Object object = response.getResponse();
            if(object instanceof APIBookResponseV1)
                link = ((APIBookResponseV1)object).link;
            else if(object instanceof APIBookResponseV2)
                link = ((APIBookResponseV2)object).link;
            else if(object instanceof String)
                link = object.toString();
        }

        if(link != null)
            enqueueDownload(bookId, link);
        else
            cancelDownload(bookId);
    }

    private void handleLinkError(APIError error, String id)
    {
        Log.d("Link", error.getMessage());
        cancelDownload(id);
    }

    private void fetchCurrentDownloads()
    {
        Log.d("DownloadManger", "retrieve current downloads...");
        fetch.getDownloads(downloads -> {
            restoreDownloads(downloads);
        });
    }

    private void requestBookV1(String token, Book book)
    {
        APIManager.getAPI("v1").book(new APIBookParamsV1(token, book.getApiId()), new APIServiceV1.APIBookCallback(book.getApiId())
        {
            @Override
            public void onError(APIError error) {
                handleLinkError(error, mBookId);
            }

            @Override
            public void onSuccess(APIResponse<?> response) {
                handleLinkResponse(response, mBookId);
            }

        });
    }

    /**
     * Returns false only when the book is unknown; otherwise true, even when no token was found
     * and nothing is requested after the start event.
     */
    private boolean beginDownload(String bookId)
    {
        Book book = ContentManager.getInstance().getBook(bookId);
        if(book == null)
            return false;
        // Clears a cancel mark left from an earlier attempt; otherwise the listener would cancel
        // this new download as soon as it started.
        canceledDownloads.remove(bookId);

        String token = null;
        String oldToken = null;

        Object userInfos = UsersManager.getInstance().getUserInfos();
        // Distributor logins use their session, LMS logins the stored user token, and V2 logins
        // their session, keeping the older token as a fallback.
        if(userInfos instanceof APILoginResponseDistrib) {
            token = ((APILoginResponseDistrib)userInfos).getSession();
        }
        else if(userInfos instanceof APILoginResponseLMS) {
            token = UsersManager.getInstance().getUserToken();
        }
        else if(userInfos instanceof APILoginResponseV2) {
            APILoginResponseV2 apiLoginResponseV2 = (APILoginResponseV2)userInfos;
            token = apiLoginResponseV2.session;
            oldToken = apiLoginResponseV2.token;
        }

        book.setDownloadProgress(0);
        EventsManager.getInstance().publishDownloadStartEvent(bookId);
        // A session token leads to the book's own link if it has one, else a typed link request
        // when the book has a type, else a V2 book request; only the older token alone leads to
        // the V1 request.
        if(token != null)
        {
            if(!StringUtils.isBlank(book.getLink()))
                enqueueDownload(bookId, book.getLink());
            else
            {
                if(book.getBookType() != null)
                    requestDownloadLink(token, book);
                else
                    requestBookV2(token, book);
            }
        }
        else if(oldToken != null)
            requestBookV1(oldToken, book);

        return true;
    }

    private void enqueueDownload(String bookId, String link)
    {
        Book book = ContentManager.getInstance().getBook(bookId);
        book.setDownloadCanceled(false);
        // The UUID gives each attempt its own temporary file, so a retry never writes into an
        // earlier file for the same book.
        String filePath = tmpPath + "/" + book.getApiId() + UUID.randomUUID().toString();
        Request request = new Request(link, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // Every listener callback keys its bookkeeping on this tag, so it must be the book id that
        // the events and maps use.
        request.setTag(book.getId());

        fetch.enqueue(request,
                mRequest -> {
                    handleRequest(mRequest);
                },
                mError -> {
                    handleError(mError);
                }
        );

        // A second start event after the one beginDownload sent, published once the request has
        // been handed to Fetch.
        EventsManager.getInstance().publishDownloadStartEvent(bookId);
    }

    /**
     * Called when startDownload finds a tracked id: a running download is marked and cancelled, so
     * calling start again works as a stop; a cancelled one only loses its record; a failed one is
     * forgotten and started again from the beginning.
     */
    private void handleDownloadStatus(Download download)
    {
        switch (download.getStatus())
        {
            case DOWNLOADING:{
                canceledDownloads.put(download.getTag(), true);
                fetch.cancel(download.getId()).remove(download.getId());
                break;
            }
            case CANCELLED:{
                fetch.remove(download.getId());
                break;
            }
            case FAILED:{
                downloadIds.remove(download.getTag());
                beginDownload(download.getTag());
                break;
            }
            default:
                break;
        }
    }

    private static void handleError(com.tonyodev.fetch2.Error error){

    }

    private static void handleRequest(Request request){

    }

}
