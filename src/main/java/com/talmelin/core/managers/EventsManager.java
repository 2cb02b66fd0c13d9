/*
 * Wraps one GreenRobot EventBus and turns each app happening (login, connectivity, unzip,
 * installation, download, shelf and content changes) into a posted event object. Most publish
 * methods post one event; the installation and download methods post a specific event and then a
 * generic InstallationEvent or DownloadEvent tagged with a Cause, so a subscriber can listen to
 * one type or to the whole family. The bus lives in a static field that only getEventBus creates,
 * while every publish method reads that field directly. getEventBus must therefore run, for
 * instance through registerWhileAttached, before the first publish call.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.view.View;

import com.talmelin.core.events.Publisher;
import com.talmelin.core.events.api.TokenExpiredEvent;
import com.talmelin.core.events.app.ChangeScreenEvent;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.ConnectivityEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.app.NewConfigEvent;
import com.talmelin.core.events.app.ScreenEvent;
import com.talmelin.core.events.content.BookChangeEvent;
import com.talmelin.core.events.content.BookDeleteEvent;
import com.talmelin.core.events.content.SaveExerciseEvent;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.download.DownloadEvent;
import com.talmelin.core.events.download.DownloadPauseEvent;
import com.talmelin.core.events.download.DownloadProgressEvent;
import com.talmelin.core.events.download.DownloadResumeEvent;
import com.talmelin.core.events.download.DownloadStartEvent;
import com.talmelin.core.events.installation.InstallationCancelEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.installation.InstallationEvent;
import com.talmelin.core.events.installation.InstallationProgressEvent;
import com.talmelin.core.events.installation.InstallationStartEvent;
import com.talmelin.core.events.installation.NewInstallationEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentUpdateEvent;
import com.talmelin.core.events.shelf.StoreContentChangedEvent;
import com.talmelin.core.events.shelf.StoreContentUpdateEvent;
import com.talmelin.core.events.synchronization.SynchroEvent;
import com.talmelin.core.events.unzip.UnzipFailedEvent;
import com.talmelin.core.events.unzip.UnzipFinishedEvent;
import com.talmelin.core.events.unzip.UnzipStartedEvent;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.utils.UnzipError;

import org.greenrobot.eventbus.EventBus;

/**
 * This class owns the event bus and all events that it can post.
 * It implements the Publisher interface to implement all publish methods specified
 * by the Publisher.
 *
 * It also encapsulates GreenRobot EventBus.
 */
public class EventsManager implements Publisher {

    /**
     * Singleton returned by getInstance; it holds no state of its own, since the bus is static.
     */
    private static final EventsManager INSTANCE = new EventsManager();

    /**
     * Shared by every caller and created only in getEventBus; it stays null until that method has
     * run once.
     */
    private static EventBus eventBus = null;

    /**
     * EventBus.builder().build() makes a bus separate from EventBus.getDefault(), so subscribers
     * must register on this bus to receive any event posted here.
     */
    public static EventBus getEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.builder().build();
        }
        return eventBus;
    }

    public static EventsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the subscriber registered on the bus while the view is attached to a window; the
     * checks keep a second register or unregister call from being made.
     */
    public static void registerWhileAttached(View view, final Object subscriber) {
        // Each call adds another listener that the view keeps, so calling it twice for one view
        // gives two listeners; the isRegistered checks keep the second one from registering or
        // unregistering again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!getEventBus().isRegistered(subscriber))
                    getEventBus().register(subscriber);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (getEventBus().isRegistered(subscriber))
                    getEventBus().unregister(subscriber);
            }
        });
    }

    @Override
    public void publishLoginEvent(String userId, String email) {
        // Delivery goes to every subscriber registered on this bus for LoginEvent, in the calling
        // thread unless the subscriber asks for another thread mode.
        eventBus.post(new LoginEvent(userId, email));
    }

    @Override
    public void publishLogoutEvent(String userId) {
        eventBus.post(new LogoutEvent(userId));
    }

    @Override
    public void publishConfigChangeEvent() {
        eventBus.post(new ConfigChangedEvent());
    }


    @Override
    public void publishConnectivityEvent(boolean connected) {
        eventBus.post(new ConnectivityEvent(connected));
    }

    @Override
    public void publishScreenEvent(boolean onButton) {
        eventBus.post(new ScreenEvent(onButton));
    }

    @Override
    public void publishLanguageChangeEvent(String newLanguage) {
        eventBus.post(new LanguageChangedEvent(newLanguage));
    }

    @Override
    public void publishUnzipFailedEvent(String filePath, long job, UnzipError error) {
        // job identifies the unzip run, so subscribers can match a failure to the
        // UnzipStartedEvent that carried the same job.
        eventBus.post(new UnzipFailedEvent(filePath, job, error));
    }

    @Override
    public void publishUnzipFinishedEvent(String filePath, String outputPath, long job) {
        eventBus.post(new UnzipFinishedEvent(filePath, outputPath, job));
    }

    @Override
    public void publishUnzipStartedEvent(String filePath, long job, Object bookId) {
        // bookId is passed as an Object here and handed to the event unchanged.
        eventBus.post(new UnzipStartedEvent(filePath, job, bookId));
    }

    public void publishInstallationCancelEvent(String bookId) {
        // The specific event is posted before the generic one, so a subscriber to both types sees
        // the cancellation twice, specific first.
        eventBus.post(new InstallationCancelEvent(bookId));
        eventBus.post(new InstallationEvent(InstallationEvent.Cause.Canceled, bookId));
    }

    @Override
    public void publishInstallationEndEvent(String bookId,boolean success) {
        eventBus.post(new InstallationEndEvent(bookId,success));
        // The success flag travels in both events, so a generic InstallationEvent subscriber can
        // tell a failed end from a successful one.
        eventBus.post(new InstallationEvent(InstallationEvent.Cause.End, bookId,success));
    }

    @Override
    public void publishInstallationProgressEvent(String bookId, int percent) {
        eventBus.post(new InstallationProgressEvent(bookId, percent));
        eventBus.post(new InstallationEvent(InstallationEvent.Cause.Progress, bookId, percent));
    }

    @Override
    public void publishInstallationStartEvent(String bookId) {
        eventBus.post(new InstallationStartEvent(bookId));
        eventBus.post(new InstallationEvent(InstallationEvent.Cause.Start, bookId));
    }

    @Override
    public void publishNewInstallationEvent(String bookId, String tmpFilePath) {
        eventBus.post(new NewInstallationEvent(bookId, tmpFilePath));
    }


    @Override
    public void publishDownloadStartEvent(String bookId) {
        // DownloadManagerNative calls this from both requestBookDownload and startBookDownload, so
        // one download that goes through the book API or a direct link posts the start pair twice.
        eventBus.post(new DownloadStartEvent(bookId));
        eventBus.post(new DownloadEvent(DownloadEvent.Cause.Start, bookId));
    }

    @Override
    public void publishDownloadPauseEvent(String bookId) {
        eventBus.post(new DownloadPauseEvent(bookId));
        eventBus.post(new DownloadEvent(DownloadEvent.Cause.Pause,bookId));
    }

    @Override
    public void publishDownloadResumeEvent(String bookId) {
        eventBus.post(new DownloadResumeEvent(bookId));
        eventBus.post(new DownloadEvent(DownloadEvent.Cause.Resume,bookId));
    }

    @Override
    public void publishDownloadProgressEvent(String bookId, int percent) {
        // DownloadManagerNative posts this only when a book's percentage differs from the last one
        // it sent; for example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
        eventBus.post(new DownloadProgressEvent(bookId, percent));
        eventBus.post(new DownloadEvent(DownloadEvent.Cause.Progress,bookId, percent));
    }

    @Override
    public void publishDownloadEndEvent(String bookId, String file) {
        // file is the path that finishDownload builds as tmpPath/bookId.zip after renaming the
        // downloaded file.
        eventBus.post(new DownloadEndEvent(bookId, file));
        eventBus.post(new DownloadEvent(DownloadEvent.Cause.End,bookId, file));
    }

    @Override
    public void publishDownloadCancelEvent(String bookId, DownloadCancelEvent.CancelReason reason) {
        // The specific cancel event is always posted; the generic DownloadEvent follows only for
        // CANCELED (Cause.Canceled) or FAILED (Cause.Failed), and any other reason posts nothing
        // more.
        eventBus.post(new DownloadCancelEvent(bookId, reason));

        if (reason == DownloadCancelEvent.CancelReason.CANCELED) {
            eventBus.post(new DownloadEvent(DownloadEvent.Cause.Canceled, bookId));
        } else if (reason == DownloadCancelEvent.CancelReason.FAILED) {
            eventBus.post(new DownloadEvent(DownloadEvent.Cause.Failed, bookId));
        }
    }

    @Override
    public void publishSynchroEvent(SynchronizationManager.State state) {
        eventBus.post(new SynchroEvent(state));
    }

    @Override
    public void publishFilterChangedEvent(ContentManager.Origin origin) {
        eventBus.post(new FilterChangedEvent(origin));
    }

    @Override
    public void publishSaveExerciseEvent(GtWebView gtWebView, Content content, Exercise exercise) {
        // The event carries the web view reference itself, so subscribers act on that same view
        // object.
        eventBus.post(new SaveExerciseEvent(gtWebView, content, exercise));
    }

    @Override
    public void publishTokenExpiredEvent() {
        eventBus.post(new TokenExpiredEvent());
    }

    @Override
    public void publishBookChangeEvent(String bookId) {
        eventBus.post(new BookChangeEvent(bookId));
    }

    @Override
    public void publishBookDeleteEvent(String bookId) {
        eventBus.post(new BookDeleteEvent(bookId));
    }

    @Override
    public void publishShelfContentChangedEvent() {
        eventBus.post(new ShelfContentChangedEvent());
    }
    /**
     * Posts ShelfContentUpdateEvent, a different type from ShelfContentChangedEvent above, so
     * subscribers to one do not receive the other.
     */
    public void publishShelfContentUpdateEvent() {
        eventBus.post(new ShelfContentUpdateEvent());
    }

    @Override
    public void publishStoreContentChangedEvent() {
        eventBus.post(new StoreContentChangedEvent());
    }

    public void publishChangeScreenEvent(String screen, Activity callingActivity) {
        eventBus.post(new ChangeScreenEvent(screen, callingActivity));
    }

    public void publishNewConfigEvent(String newConfig) {
        eventBus.post(new NewConfigEvent(newConfig));
    }

    public void publishStoreContentUpdateEvent() {
        eventBus.post(new StoreContentUpdateEvent());
    }

    public void publishInstallationEndEvent(String bookId) {
        // This overload carries no success flag and reports failure: both posted events hold
        // false, the same as calling publishInstallationEndEvent(bookId, false).
        eventBus.post(new InstallationEndEvent(bookId, false));
        eventBus.post(new InstallationEvent(InstallationEvent.Cause.End , bookId,false));
    }
}
