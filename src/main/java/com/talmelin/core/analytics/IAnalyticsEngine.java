/*
 * Contract for analytics back ends driven by AnalyticsEngineManager, which checks isActive before
 * every call and keys engines by getName. Book, page and exercise callbacks come in open and close
 * pairs. The manager calls the onCloseCurrent variants when its own state closes and does not call
 * the event-taking onCloseBook, onClosePage or onCloseExercise.
 */
package com.talmelin.core.analytics;

import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenBook;
import com.talmelin.core.analytics.events.AnalyticsEventOpenExercise;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;

public interface IAnalyticsEngine {

    boolean isActive();
    void setActive(boolean active);
    boolean isInitialized();
    /**
     * Used as the registry key; changing it with setName after registration does not move the map
     * entry.
     */
    String getName();
    void setName(String name);
    void log(String eventName);

    void onClose();
    void onScreenOn();
    void onScreenOff();

    void onOpenBook(AnalyticsEventOpenBook event);
    /**
     * Called after the page is closed and the book stats are updated, but before the book fields
     * are cleared, so the manager's getBook still returns the closing book.
     */
    void onCloseCurrentBook();
    void onCloseBook(AnalyticsEventCloseBook event);
    void onOpenPage(AnalyticsEventOpenPage event);
    void onCloseCurrentPage();
    void onClosePage(AnalyticsEventClosePage event);
    void onOpenExercise(AnalyticsEventOpenExercise event);
    /**
     * Called only with a non-null event, after the score has been stored in the book stats.
     */
    void onCloseCurrentExercise(AnalyticsEventCloseExercise event);
    void onCloseExercise(AnalyticsEventCloseExercise event);
    void onSearch(AnalyticsEventSearch event);
    void onListen(AnalyticsEventListen event);
    void onUserInput(AnalyticsEventUserInput event);

    void onLogin(LoginEvent event);
    void onLogout(LogoutEvent event);

    void recordException(Exception e);
}
