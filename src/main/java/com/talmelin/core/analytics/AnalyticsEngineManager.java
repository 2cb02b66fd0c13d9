/*
 * Receives reading analytics events from the event bus, tracks the open book, page and exercise,
 * and keeps reading stats per user. Each event is forwarded to every registered engine whose
 * isActive is true. init registers the manager on the bus and adds the global engine. Opening a
 * book loads or creates its BookStats and starts a book timer. Opening a page closes the previous
 * page and starts a page timer. Closing always runs inner to outer (exercise, then page, then
 * book), so each level's stats are saved before the outer state is cleared. Every stats change is
 * saved through StatsManager under the current user id.
 */
package com.talmelin.core.analytics;

import android.util.Log;

import com.talmelin.core.analytics.engines.GlobalEngineAnalytics;
import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenBook;
import com.talmelin.core.analytics.events.AnalyticsEventOpenExercise;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.analytics.timers.TimersManager;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ScreenEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.stats.BookStats;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class AnalyticsEngineManager {

    private static AnalyticsEngineManager instance;
    /**
     * Keyed by engine name; being a HashMap, the order in which engines are notified is
     * unspecified.
     */
    private HashMap<String, IAnalyticsEngine> engines = new HashMap<>();

    private TimersManager timers = new TimersManager();

    protected Book mBook;
    protected BookStats mBookStats;
    protected String mBookId;
    protected String mAssignmentId;
    protected String mPageId;
    protected String mProjectId;
    /**
     * Key under which mBookStats is stored: the assignment id when the book was opened with an
     * assignment, otherwise the project id. The close paths compare mBookStats.id with it before
     * updating stats.
     */
    protected String mStatsId;
    protected Assignment mAssignment;
    /**
     * Id of the exercise being tracked, or null when none is open.
     */
    private String currentExerciseId;

    /**
     * Closes the page, and through it the exercise, before the book, so page stats are saved
     * first. It then adds one session and the elapsed book time, notifies engines and clears the
     * book fields. mStatsId is left as is until the next onOpenBook.
     */
    private void closeCurrentBook()
    {
        closePage();

        Long elapseTime = this.timers.stopTimer("book", mBookId);

        // Stats are updated only when they belong to the current key. onCloseBook may already have
        // set mBookStats to null when the event named a different id.
        if(this.mBookStats != null && this.mBookStats.id.equals(mStatsId))
        {
            this.mBookStats.totalReadingSession+=1;
            this.mBookStats.totalReadingTime+=elapseTime;
            saveBookStats();
        }

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onCloseCurrentBook();
        }

        this.mAssignment = null;
        this.mBook = null;
        this.mProjectId = null;
        this.mAssignmentId = null;
        this.mBookId = null;
        this.mBookStats = null;
    }

    /**
     * Does nothing when no exercise is tracked. With a null argument, which is how closePage calls
     * it, the exercise is just forgotten, with no stats and no engine notification. Otherwise the
     * event's scorePerc and the close time are stored under the exercise id.
     */
    private void closeCurrentExercise(AnalyticsEventCloseExercise closeExercise)
    {
        if(this.currentExerciseId == null) {
            return;
        }

        if(closeExercise != null)
        {
            Log.d("AnalyticsEngineManager", "closeQuizz " + closeExercise.getParams().toString());

            // If scorePerc is missing or not numeric, getDouble throws before anything is stored;
            // the exception is printed and engines are still notified.
            try {
                if(this.mBookStats != null) {
                    this.mBookStats.exercises.put(this.currentExerciseId, closeExercise.getParams().getDouble("scorePerc"));
                    this.mBookStats.exercisesCloseTime.put(this.currentExerciseId, System.currentTimeMillis());

                    saveBookStats();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

                if(iAnalyticsEngine.isActive())
                    iAnalyticsEngine.onCloseCurrentExercise(closeExercise);
            }
        }

        this.currentExerciseId = null;
    }

    /**
     * A page counts as read only when its timer exceeds the configured minReadTime. For example,
     * with a threshold of 3000, an elapsed 5000 adds the page and notifies engines, while 2000
     * does neither. mPageId is cleared in both cases.
     */
    private void closePage()
    {
        this.closeCurrentExercise(null);

        if(this.mPageId == null) {
            return;
        }

        Log.d("AnalyticsEngineManager", "closePage " + this.mPageId);

        // Reads the page timer without stopping it.
        long timer = this.timers.getElapseTime("page", this.mPageId);

        if(timer > ConfigManager.getInstance().getConfigApp().screens.reader.minReadTime.getValue()) {

            // The contains check keeps pagesRead free of duplicates when a page is visited again.
            if(this.mBookStats != null && this.mBookStats.id.equals(mStatsId) && !this.mBookStats.pagesRead.contains(this.mPageId))
            {
                this.mBookStats.pagesRead.add(this.mPageId);
                saveBookStats();
            }

            for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

                if(iAnalyticsEngine.isActive())
                    iAnalyticsEngine.onCloseCurrentPage();
            }
        }

        this.mPageId = null;
    }

    private void saveBookStats() {
        if(this.mBookStats == null) {
            return;
        }

        StatsManager.getInstance().saveStats(UsersManager.getInstance().getUserId(), this.mBookStats.id, this.mBookStats);
    }

    public static synchronized AnalyticsEngineManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsEngineManager();
        }

        return instance;
    }

    public void close() {

        if(this.mBookId != null) {
            this.closeCurrentBook();
        }

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onClose();
        }
    }

    /////////////////////////////
    /// Getters
    public Assignment getAssignment() {
        return mAssignment;
    }

    public Book getBook() {
        return mBook;
    }

    public String getBookId() {
        return mBookId;
    }

    /**
     * The cast is unchecked: asking for the wrong type fails with ClassCastException at the
     * caller's assignment, not here. An unknown id returns null.
     */
    public <T> T getEngine(String id) {

        IAnalyticsEngine engine = this.engines.get(id);

        return engine == null ? null : (T) engine;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public TimersManager getTimers() {
        return timers;
    }

    /**
     * The isRegistered check keeps repeated init calls from registering the manager on the bus
     * twice. register ignores an engine whose name is already present.
     */
    public void init() {

        if(!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        this.register(new GlobalEngineAnalytics());
    }

    public void log(String eventName) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.log(eventName);
        }
    }

    ////
    /// Bus events

    @Subscribe
    public void onCloseBook(AnalyticsEventCloseBook event)
    {
        // Drops stats that belong to a different id than the closed book, so closeCurrentBook does
        // not add this session to them.
        if(mBookStats != null && !mBookStats.id.equals(event.id)) {
            mBookStats = null;
        }

        this.closeCurrentBook();

        // change shelf content on close book event
        EventsManager.getInstance().publishShelfContentChangedEvent();
    }

    @Subscribe
    public void onCloseExercice(AnalyticsEventCloseExercise event)
    {
        // Uses the event's exercise id when one is given, so the score goes to that exercise.
        // Without one, the id set by onOpenExercice is used, and if that is null nothing happens.
        if (event.getExercise() != null) {
            currentExerciseId = event.getExercise().getFid();
        }

        this.closeCurrentExercise(event);

        currentExerciseId = null;
    }

    @Subscribe
    public void onClosePage(AnalyticsEventClosePage event) {

        // Ignores close events for pages other than the open one, for example a late close for a
        // page already replaced by onOpenPage.
        if(this.mPageId != null && this.mPageId.equals(event.pageId)) {
            this.closePage();
        }
    }

    @Subscribe
    public void onListen(AnalyticsEventListen event) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onListen(event);
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onLogin(event);
        }
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onLogout(event);
        }
    }

    @Subscribe
    public void onOpenBook(AnalyticsEventOpenBook event)
    {
        // Overwrites any previous book state without calling closeCurrentBook. event.book must be
        // non-null because getId is called on it.
        this.mAssignment = event.assignment;
        this.mBook = event.book;
        this.mBookId = this.mBook.getId();
        this.mPageId = null;
        this.mStatsId = null;
        this.mAssignmentId = null;
        this.mProjectId = null;
        currentExerciseId = null;

        if (this.mAssignment != null) {
            this.mAssignmentId = this.mAssignment.getId();
            this.mStatsId = this.mAssignmentId;
        }
        else {
            // LMS apps key the stats by book id, other apps by project id
            if (ConfigManager.getInstance().getConfigApp().getAppType() == ConfigApp.AppType.Lms) {
                this.mProjectId = this.mBook.getId();
            }
            else {
                this.mProjectId = this.mBook.getProjectId();
            }

            this.mStatsId = this.mProjectId;
        }

        // With no stats key (no assignment, and a null book or project id), no stats are loaded or
        // saved.
        if(this.mStatsId != null) {
            this.mBookStats = StatsManager.getInstance().loadStats(UsersManager.getInstance().getUserId(), this.mStatsId);

            // The first open for this user and key creates fresh stats.
            if(this.mBookStats == null) {
                this.mBookStats = new BookStats(this.mStatsId);
            }

            this.mBookStats.lastOpened = System.currentTimeMillis();
            saveBookStats();
        }

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onOpenBook(event);
        }

        // The timer starts after engines are notified, so the time engines spend handling the open
        // event is not counted.
        this.timers.startTimer("book", this.getBookId());
    }

    @Subscribe
    public void onOpenExercice(AnalyticsEventOpenExercise event) {
        this.getTimers().startTimer("exercise", event.exerciseId);
        currentExerciseId = event.exerciseId;

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onOpenExercise(event);
        }
    }

    @Subscribe
    public void onOpenPage(AnalyticsEventOpenPage event)
    {
        // Reopening the current page is ignored, so its timer keeps running instead of restarting.
        if(event.pageId.equals(this.mPageId)) {
            return;
        }

        // Must run before mPageId is replaced, because closePage works on the current mPageId.
        this.closePage();

        this.mPageId = event.pageId;

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onOpenPage(event);
        }

        this.getTimers().startTimer("page", event.pageId);
    }

    @Subscribe
    public void onScreenEvent(ScreenEvent event) {

        if(event.hasScreenOn()) {

            for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

                if(iAnalyticsEngine.isActive())
                    iAnalyticsEngine.onScreenOn();
            }
        }
        else {
            for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

                if(iAnalyticsEngine.isActive())
                    iAnalyticsEngine.onScreenOff();
            }
        }
    }

    @Subscribe
    public void onSearch(AnalyticsEventSearch event) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onSearch(event);
        }
    }

    @Subscribe
    public void onUserInput(AnalyticsEventUserInput event)
    {
        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.onUserInput(event);
        }
    }

    public void recordException(Exception e) {

        for (IAnalyticsEngine iAnalyticsEngine : this.engines.values()) {

            if(iAnalyticsEngine.isActive())
                iAnalyticsEngine.recordException(e);
        }
    }

    /**
     * The first engine registered under a name wins; later ones with the same name are ignored
     * until unregister removes it.
     */
    public void register(IAnalyticsEngine engine)
    {
        if(this.engines.containsKey(engine.getName())) {
            return;
        }

        Log.d("AnalyticsEngineManager", "register " + engine.getName());

        this.engines.put(engine.getName(), engine);
    }

    public void unregister(String name) {

        // The cast requires the stored engine to be an AnalyticsEngine. A missing name does
        // nothing.
        AnalyticsEngine engine = (AnalyticsEngine) this.engines.get(name);

        if(engine != null) {
            Log.d("AnalyticsEngineManager", "unregister " + engine.getName());

            // Takes the engine off the event bus as well as out of the map.
            EventsManager.getEventBus().unregister(engine);

            this.engines.remove(name);
        }
    }
}
