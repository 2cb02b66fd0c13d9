/*
 * Keeps timing state for what a reader opens: the app, login, register, shelf or store, the
 * reader, a book, its details, a page, a table of contents and quizzes. All of this state sits in
 * static fields, so every StatsManager instance shares it. Each open call records the current time
 * or creates a stats object. The matching close call checks the given id against it, then clears
 * it. The results are only written to the Android log, and flush only logs.
 */
package com.talmelin.gtreader.deprecated_stats;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class StatsManager
{
    final static String TAG = "StatsManager";

    /**
     * Created eagerly, but the constructor replaces it, so getInstance returns whichever
     * StatsManager was constructed last.
     */
    private static StatsManager mInstance = new StatsManager();

    /**
     * At most one book, one book details view, one page and one table of contents are tracked at a
     * time; opening another replaces the previous one without closing it.
     */
    static StatsBook mBook;
    static StatsBook mBookDetails;

    static StatsPage mPage;
    static StatsToc mToc;

    private static long mTimeAppOpen;
    private static long mTimeLoginOpen;
    private static long mTimeRegisterOpen;
    private static long mTimeShelfOpen;
    private static long mTimeStoreOpen;
    private static long mTimeShelfStoreOpen;
    private static long mTimeReaderOpen;
    /**
     * Open quizzes keyed by questionnaire URL, so several can be open at once.
     */
    private static final HashMap<String, StatsQuiz> mListQuizz = new HashMap<>();

    /**
     * Empty means no shelf or store screen is currently open.
     */
    private static String mLastShelfStore = "";

    private static final String FROM_SHELF = "SHELF";
    private static final String FROM_STORE = "STORE";
    private static final String FROM_SHELF_STORE = "SHELF_STORE";

    public  boolean bDebug = false;

    public static StatsManager getInstance()
    {
        return mInstance;
    }

    public StatsManager()
    {
        mInstance = this;
    }

    private static long getElapseTime( long TimeOpen )
    {
        long TimeCurrent = System.currentTimeMillis();
        // Milliseconds become whole seconds, truncated: a screen opened 2500 ms ago gives 2. After
        // a close resets a time field to 0, the result is the number of seconds since the epoch.
        return (TimeCurrent - TimeOpen) / 1000;  // in Sec
    }

    static void       setAppOpenTime()
    {
        mTimeAppOpen = System.currentTimeMillis();
    }

    static long       getAppElapseTime()
    {
        return getElapseTime(mTimeAppOpen);
    }

    private static void       setLoginOpenTime()
    {
        mTimeLoginOpen = System.currentTimeMillis();
    }

    protected static long       getLoginElapseTime()
    {
        return getElapseTime(mTimeLoginOpen);
    }

    private static void       setRegisterOpenTime()
    {
        mTimeRegisterOpen = System.currentTimeMillis();
    }

    protected static long       getRegisterElapseTime()
    {
        return getElapseTime(mTimeRegisterOpen);
    }

    private static void       setShelfOpenTime()
    {
        mTimeShelfOpen = System.currentTimeMillis();
    }

    static long       getShelfElapseTime()
    {
        return getElapseTime(mTimeShelfOpen);
    }

    private static void       setStoreOpenTime()
    {
        mTimeStoreOpen = System.currentTimeMillis();
    }

    static long       getStoreElapseTime()
    {
        return getElapseTime(mTimeStoreOpen);
    }

    private static void       setShelfStoreOpenTime()
    {
        mTimeShelfStoreOpen = System.currentTimeMillis();
    }

    protected static long       getShelfStoreElapseTime()
    {
        return getElapseTime(mTimeShelfStoreOpen);
    }

    private static void       setReaderOpenTime()
    {
        mTimeReaderOpen = System.currentTimeMillis();
    }

    static long       getReaderElapseTime()
    {
        return getElapseTime(mTimeReaderOpen);
    }

    public void setEditor(int editorID) {
        Log.d(TAG, "setEditor " + editorID);
    }

    public void setLogin(String userId) {
        Log.d(TAG, "setLogin " + userId);
    }

    public void setEndPoint(String endPoint) {
        Log.d(TAG, "setEndPoint " + endPoint);
    }

    void flush() {
        Log.d(TAG, "flush");
    }

    public void appLaunched() {
        Log.d(TAG, "appLaunched");
        setAppOpenTime();
    }

    public void appFinished() {
        // mTimeAppOpen is only set by appLaunched and never reset, so this measures from the
        // launch each time it is called.
        Log.d(TAG, "appFinished " + StatsManager.getAppElapseTime());
        flush();
    }

    public void openLogin()
    {
        Log.d(TAG, "openLogin");
        setLoginOpenTime();
    }

    public void closeLogin() {
        Log.d(TAG, "closeLogin");
        // Zero marks login as closed; getLoginElapseTime does not check for it.
        mTimeLoginOpen = 0;
    }

    public void openRegister() {
        Log.d(TAG, "openRegister");
        setRegisterOpenTime();
    }

    public void closeRegister() {
        Log.d(TAG, "closeRegister");
        mTimeRegisterOpen = 0;
    }

    public void openBook(String from, String bookName, String bookID) {
        Log.d(TAG, "openBook " + from + " " + bookName + " " + bookID);

        mBook = new StatsBook(bookID, bookName, from);
        mBook.open();
    }

    boolean checkBook( String bookID )
    {
        if (mBook == null)
        {
            Log.d(TAG, "checkBook no book");
            return false;
        }

        // An empty id acts as a wildcard and matches whatever book is open, while a non-empty id
        // must equal it: with book "b1" open, "" and "b1" pass and "b2" fails.
        if (!bookID.isEmpty() && !mBook.mID.equals(bookID))
        {
            Log.d(TAG, "checkBook " + bookID + " error");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a book matched and was cleared, so a caller can tell a mismatched
     * close from a real one.
     */
    public boolean closeBook(String bookID) {
        if (!checkBook(bookID))
        {
            return false;
        }

        Log.d(TAG, "closeBook " + mBook.mID);
        mBook.close();
        mBook = null;
        return true;
    }

    public void buyBook(String from, String bookName, String bookID) {
        Log.d(TAG, "buyBook " + from + " " + bookName + " " + bookID);
    }

    public void downloadBook(String from, String bookName, String bookID) {
        Log.d(TAG, "downloadBook " + from + " " + bookName + " " + bookID);
    }

    public void deleteBook(String from, String bookName, String bookID) {
        Log.d(TAG, "deleteBook " + from + " " + bookName + " " + bookID);
    }

    public void openBookDetails(String bookName, String bookID) {
        Log.d(TAG, "openBookDetails " + bookName + " " + bookID);

        mBookDetails = new StatsBook(bookID, bookName, "");
        mBookDetails.open();
    }

    boolean checkBookDetails( String bookID )
    {
        // Same rule as checkBook, with one condition and one log message for both the missing and
        // the mismatched case.
        if ((mBookDetails == null) || (!bookID.isEmpty() && !mBookDetails.mID.equals(bookID)))
        {
            Log.d(TAG, "checkBookDetails " + bookID + " error");
            return false;
        }
        return true;
    }

    public boolean closeBookDetails(String bookID) {
        if (!checkBookDetails(bookID))
        {
            return false;
        }

        Log.d(TAG, "closeBookDetails " + bookID);

        mBookDetails.close();
        mBookDetails = null;
        return true;
    }

    void openPage(String bookID, String bookName, String tocID, String tocName, String pageID, String pageName) {
        Log.d(TAG, "openPage " + bookID + " " + bookName + " " + tocID + " " + tocName + " " + pageID + " " + pageName);
        mPage = new StatsPage(bookID, bookName, tocID, tocName, pageID, pageName);
        mPage.open();
    }
    boolean checkPage( String pageID )
    {
        // Matches on page id, with the same empty-id wildcard.
        if ((mPage == null) || (!pageID.isEmpty() && !mPage.mPageID.equals(pageID)))
        {
            Log.d(TAG, "checkPage " + pageID + " error");
            return false;
        }
        return true;
    }

    public boolean closePage(String pageID) {
        if (!checkPage(pageID))
        {
            return false;
        }

        Log.d(TAG, "closePage " + pageID);

        mPage.close();
        mPage = null;
        return true;
    }

    public void openShelfStore( String from )
    {
        // Reopening the screen that is already open is ignored, so SHELF sent twice keeps the
        // first start time.
        if (from.equals(mLastShelfStore))
        {
            return;
        }

        // The previous screen is closed first, so only one of the shelf, store and combined timers
        // is set at a time.
        closeShelfStore();

        // An unrecognised value is still remembered; the next different call closes nothing for it
        // and only clears it.
        mLastShelfStore = from;

        switch (from)
        {
            case FROM_SHELF:
                _openShelf();
                break;
            case FROM_STORE:
                _openStore();
                break;
            case FROM_SHELF_STORE:
                _openShelfStore();
                break;
            default:
                break;
        }
    }

    private void closeShelfStore()
    {
        if (mLastShelfStore.isEmpty())
        {
            return;
        }

        switch (mLastShelfStore)
        {
            case FROM_SHELF:
                _closeShelf();
                break;
            case FROM_STORE:
                _closeStore();
                break;
            case FROM_SHELF_STORE:
                _closeShelfStore();
                break;
            default:
                break;
        }

        // Cleared even for an unrecognised value, so the next openShelfStore call with a different
        // non-empty value opens its screen.
        mLastShelfStore = "";
    }

    private void _openShelf()
    {
        Log.d(TAG, "openShelf");
        setShelfOpenTime();
    }

    void _closeShelf()
    {
        Log.d(TAG, "closeShelf");
        mTimeShelfOpen = 0;
    }

    private void _openStore()
    {
        Log.d(TAG, "openStore");
        setStoreOpenTime();
    }

    void _closeStore()
    {
        Log.d(TAG, "closeStore");
        mTimeStoreOpen = 0;
    }

    private void _openShelfStore()
    {
        Log.d(TAG, "openShelfStore");
        setShelfStoreOpenTime();
    }

    void _closeShelfStore()
    {
        Log.d(TAG, "closeShelfStore");
        mTimeShelfStoreOpen = 0;
    }

    public void openToc(String typeToc, String bookID, String bookName) {
        Log.d(TAG, "openToc " + typeToc + " " + bookID + " " + bookName);

        mToc = new StatsToc(typeToc, bookID, bookName);
        mToc.open();
    }

    boolean checkToc( String bookID )
    {
        // The table of contents is matched by book id, not by its type.
        if ((mToc == null) || (!bookID.isEmpty() && !mToc.mBookID.equals(bookID)))
        {
            Log.d(TAG, "checkToc " + bookID + " error");
            return false;
        }
        return true;
    }

    public boolean closeToc(String bookID) {
        if (!checkToc(bookID))
        {
            return false;
        }

        Log.d(TAG, "closeToc " + bookID);

        mToc.close();
        mToc = null;
        return true;
    }

    public void openReader()
    {
        Log.d(TAG, "openReader");
        setReaderOpenTime();
    }

    public void closeReader()
    {
        Log.d(TAG, "closeReader");
        mTimeReaderOpen = 0;
    }

    public void openQuiz(String questionnaireApiUrl)
    {
        Log.d(TAG, "openQuizz " + questionnaireApiUrl);

        // Opening a quiz that is already in the map keeps the existing entry and its original open
        // time.
        StatsQuiz currQ = mListQuizz.get(questionnaireApiUrl);

        if (currQ == null)
        {
            currQ =  new StatsQuiz();
            currQ.open(questionnaireApiUrl);
            mListQuizz.put(questionnaireApiUrl, currQ);
        }
    }

    public StatsQuiz closeQuiz(String questionnaireApiUrl, JSONObject TplStats, String ret_str)
    {
        Log.d(TAG, "closeQuizz " + questionnaireApiUrl);

        StatsQuiz currQ = mListQuizz.get(questionnaireApiUrl);

        // Returns null when no quiz with that URL was opened; otherwise the closed entry is
        // removed from the map and handed to the caller.
        if (currQ != null)
        {
            currQ.close();
            mListQuizz.remove(questionnaireApiUrl);
        }
        return currQ;
    }

    public void setPushRegistrationId(String registrationId) {}

    public void clearPushRegistrationId() {}
}
