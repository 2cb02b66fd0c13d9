/*
 * Declares one publish method for each application event: language, screen, unzip, connectivity,
 * download, installation, synchronization, login and logout, book, shelf filter, store, exercise
 * saving and configuration changes. Callers pass the event's data as arguments, and how each event
 * is delivered is left to the implementation.
 */
package com.talmelin.core.events;

import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.utils.UnzipError;

public interface Publisher {

    void publishLanguageChangeEvent(String language);
    void publishScreenEvent(boolean isKeepScreenOn);

    /* Unzip */
    void publishNewInstallationEvent(String bookId, String isbn);
	/**
	 * source is typed Object, so any value may be passed.
	 */
	void publishUnzipStartedEvent(String bookId, long contentId, Object source);
	void publishUnzipFailedEvent(String bookId, long contentId, UnzipError error);
	void publishUnzipFinishedEvent(String bookId, String isbn, long contentId);

	/* Connectivity */
    void publishConnectivityEvent(boolean isConnected);

	/* Download */
	void publishDownloadPauseEvent(String bookId);
	void publishDownloadResumeEvent(String bookId);
    /**
     * The reason is one of DownloadCancelEvent.CancelReason.
     */
    void publishDownloadCancelEvent(String bookId, DownloadCancelEvent.CancelReason reason);
	void publishDownloadProgressEvent(String bookId, int downloadSpeed);
	void publishDownloadEndEvent(String bookId, String isbn);
	void publishDownloadStartEvent(String bookId);

	/* Installation */
    void publishInstallationStartEvent(String bookId);
    void publishInstallationProgressEvent(String bookId, int progress);
    /**
     * A single end event covers both outcomes, and success tells them apart.
     */
    void publishInstallationEndEvent(String bookId, boolean success);

    /* Synchronization */
    void publishSynchroEvent(SynchronizationManager.State state);

    /* User */
    void publishLoginEvent(String id, String displayName);
    void publishLogoutEvent(String id);
    /**
     * Takes no arguments, unlike login and logout, which carry the user id.
     */
    void publishTokenExpiredEvent();

    void publishBookChangeEvent(String bookId);
    void publishBookDeleteEvent(String bookId);

    void publishFilterChangedEvent(ContentManager.Origin origin);
    void publishShelfContentChangedEvent();

    /* Store */
    void publishStoreContentChangedEvent();

    /**
     * Takes the same three values that SaveExerciseEvent holds.
     */
    void publishSaveExerciseEvent(GtWebView webView, Content content, Exercise exercise);
    void publishConfigChangeEvent();
}
