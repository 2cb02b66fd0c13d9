/*
 * Reports reader usage to Google Analytics through one tracker fetched in the constructor. Each
 * reporting method first calls isValid, which needs a tracker and reporting switched on. It then
 * builds an event map with buildEvent, adds keys such as time spent or book and page names, and
 * sends it with sendEvent, which adds the stored login. The close methods for page, book, table of
 * contents and book details stop the timing object held in the base class and read its duration.
 * Once the identifier check passes, they clear that object whether or not an event goes out, so
 * every open needs a matching close with the same identifier.
 */
package com.talmelin.gtreader.deprecated_stats;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talmelin.gtreader.analytics.engines.ga.AnalyticsTrackers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StatsManagerGoogleAnalytics extends StatsManager {
	
	private static final String TAG_APP_LAUNCHED = "Application Launched";
	private static final String TAG_APP_FINISHED = "Application Finished";
    private static final String TAG_SHELF_STORE_DISPLAYED = "Shelf Store Displayed";
	private static final String TAG_SHELF_DISPLAYED = "Shelf Displayed";
	private static final String TAG_STORE_DISPLAYED = "Store Displayed";
	private static final String TAG_LOGIN_DISPLAYED = "Login Displayed";
	private static final String TAG_REGISTER_DISPLAYED = "Register Displayed";
	private static final String TAG_READER_DISPLAYED = "Reader Displayed";
	private static final String TAG_TOC_DISPLAYED = "Toc Displayed";
	private static final String TAG_BOOK_DETAILS_DISPLAYED = "Book Details Displayed";
	
	private static final String TAG_OPEN_BOOK = "Opening Book";
	private static final String TAG_CLOSE_BOOK = "Closing Book";
	private static final String TAG_BUY_BOOK = "Buying Book";
	private static final String TAG_DOWNLOAD_BOOK = "Downloading Book";
	private static final String TAG_DELETE_BOOK = "Deleting Book";
	
	private static final String TAG_OPEN_PAGE = "Opening Page";
	private static final String TAG_CLOSE_PAGE = "Closing Page";

	private static final String PROP_PAGE_ID = "Page Identifier";
	private static final String PROP_PAGE_NAME = "Page Name";
	private static final String PROP_CHAPTER_ID = "Chapter Identifier";
	private static final String PROP_CHAPTER_NAME = "Chapter Name";
	private static final String PROP_BOOK_ID = "Book Identifier";
	private static final String PROP_BOOK_NAME = "Book Name";
	private static final String PROP_FROM = "From";
	
	private static final String PROP_TIME_SPENT = "Time Spent";
	
	private static final String PROP_USER = "User";
	private static final String PROP_DATE = "Hour";

    /**
     * Stamps the local wall-clock time with day name, day number, month name, year and
     * hours:minutes; appFinished sends it under the "Hour" key.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("EEEE d LLLL yyyy HH:mm");
	private Tracker mTracker = null;
	/**
	 * Set only in the constructor; when false, isValid fails and no event is sent, though the
	 * timers in the base class keep running.
	 */
	private boolean mActive = true;
	/**
	 * Stays null until setLogin runs with a tracker present; while null, events carry no "User"
	 * key.
	 */
	private String mLogin;

	public StatsManagerGoogleAnalytics(Context context, boolean isGoogleAnalyticsActive) {
		mActive = isGoogleAnalyticsActive;
		
		AnalyticsTrackers.initialize(context);
        mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
	}

	@Override
	public void setPushRegistrationId(String id) {
		if (mTracker == null) return;
	}
	
	@Override
	public void clearPushRegistrationId() {
		if (mTracker == null) return;
	}
	
	@Override
	public void setEditor(int id) {
		if (mTracker == null) return;
		Log.d("StatsManager", "setEditor " + id);
	}
	
	@Override
	public void setLogin(String login) {
		if (mTracker == null) return;
		mLogin = login;
		Log.d("StatsManager", "setLogin " + login);
	}

	/**
	 * Most reporting methods call this first; setLogin and setEditor test only the tracker, so a
	 * login is kept even while reporting is off.
	 */
	private boolean isValid() {
		return mTracker != null && mActive;
	}
	
	@Override
	public void flush() {
		Log.d("StatsManager", "flush");
		if (!isValid()) return;
	}

	/**
	 * Category, action and label become the event's standard fields; callers then put custom keys
	 * into the returned map before sending it.
	 */
	private Map<String, String> buildEvent(String category, String tag, String event) {
        return new HitBuilders.EventBuilder().setCategory(category).setAction(tag).setLabel(event).build();
    }

    // Adds the current login, if any, before sending
    private void sendEvent(Map<String, String> event) {
        if (mLogin != null) {
            event.put(PROP_USER, mLogin);
        }
        mTracker.send(event);
    }

	/**
	 * Sends the hit at once without the "User" key; appLaunched and openPage are the only callers.
	 */
	private void sendEvent(String category, String tag, String event) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(tag).setLabel(event).build());
    }

	@Override
	public void appLaunched() {
		// Starts the app timer before the validity check, so the duration that appFinished reads
		// is there even when reporting is off.
		setAppOpenTime();
		
		if (!isValid()) return;

        sendEvent("app", "open", TAG_APP_LAUNCHED);

		Log.d("StatsManager", "appLaunched ");
	}

	@Override
	public void appFinished() {
		if (!isValid()) return;

        Map<String, String> t = buildEvent("app","close",TAG_APP_FINISHED);
        // The close time is sent formatted, while the duration comes from the base class's app
        // timer.
        t.put(PROP_DATE, sdf.format(new Date()));
        t.put(PROP_TIME_SPENT, Long.toString(getAppElapseTime()));
        sendEvent(t);
		Log.d("StatsManager", "appFinished ");
	}

	@Override
	public void closeLogin() {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("login","close", TAG_LOGIN_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getLoginElapseTime()));
        sendEvent(t);
		Log.d("StatsManager", "closeLogin ");
	}
	
	@Override
	public void closeRegister() {
		if (!isValid()) return;

        Map<String, String> t = buildEvent("register","close", TAG_REGISTER_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getRegisterElapseTime()));
        sendEvent(t);
		Log.d("StatsManager", "closeRegister ");
	}
	
	@Override
	public void openPage(String bookID, String bookName, String chapterID, String chapterName, String pageID, String pageName) {
		// The base call runs before the validity check, so page tracking happens whether or not
		// reporting is active.
		super.openPage(bookID, bookName, chapterID, chapterName, pageID, pageName);
		if (!isValid()) return;
        sendEvent("page","open", TAG_OPEN_PAGE);
	}

    @Override
	public boolean closePage(String pageID) {
		if (!checkPage(pageID)) return false;
		// Stopping the timer comes before the validity check; with reporting off, the page is
		// dropped and false is returned.
		mPage.close();
		if (!isValid()) {
			mPage = null;
			return false;
		}
		// Pages viewed for 5 seconds or less are not reported
		long time = mPage.getSpentTime();
		if (time > 5) {
            Map<String, String> t = buildEvent("page","close","Closing Page");
            t.put(PROP_PAGE_NAME,mPage.mPageName);
            t.put(PROP_PAGE_ID,mPage.mPageID);
            t.put(PROP_CHAPTER_NAME,mPage.mChapterName);
            t.put(PROP_CHAPTER_ID,mPage.mChapterID);
            t.put(PROP_BOOK_NAME,mPage.mBookName);
            t.put(PROP_BOOK_ID,mPage.mBookID);
            t.put(PROP_TIME_SPENT,Long.toString(mPage.getSpentTime()));
            sendEvent(t);
			Log.d("StatsManager", "closePage ");
		} else {
			Log.d("StatsManager", "closePage < 5s");
		}
		
		mPage = null;
		return true;
	}
	

	@Override
	public void openBook(String from, String bookName, String bookID) {
		// The base call takes its arguments in the same order as this method.
		super.openBook(from, bookName, bookID);
		// The event fields come from mBook, so the base call above must have filled it in for this
		// book.
		if (!isValid()) return;


        Map<String, String> t = buildEvent("book", "open", TAG_OPEN_BOOK);
        t.put(PROP_BOOK_NAME, mBook.mName);
        t.put(PROP_BOOK_ID, mBook.mID);
        // The source is lowercased, so "Store" is sent as "store"; a null source throws
        // NullPointerException.
        t.put(PROP_FROM, mBook.mFrom.toLowerCase());
		sendEvent(t);
		
		Log.d("StatsManager", "openBook ");
	}
	
	@Override
	public boolean closeBook(String bookID) {
		if (!checkBook(bookID)) return false;
		// Stops the book timer before the validity check, then clears mBook on both paths once
		// checkBook has passed.
		mBook.close();
		if (!isValid()) {
			mBook = null;
			return false;
		}
		
        Map<String, String> t = buildEvent("book", "close", TAG_CLOSE_BOOK);
        t.put(PROP_BOOK_NAME, mBook.mName);
        t.put(PROP_BOOK_ID, mBook.mID);
        t.put(PROP_TIME_SPENT, Long.toString(mBook.getSpentTime()));
        sendEvent(t);
		
        Log.d("StatsManager", "closeBook ");
		mBook = null;
		return true;
	}

	@Override
	public void buyBook(String from, String bookName, String bookID) {
		// Reports directly from the arguments with no timer; from must be non-null because it is
		// lowercased.
		if (!isValid()) return;
        Map<String, String> t = buildEvent("book", "buy", TAG_BUY_BOOK);
        t.put(PROP_BOOK_NAME, bookName);
        t.put(PROP_BOOK_ID, bookID);
        t.put(PROP_FROM, from.toLowerCase());
		sendEvent(t);
		Log.d("StatsManager", "buyBook ");
	}

	@Override
	public void downloadBook(String from, String bookName, String bookID) {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("book", "download", TAG_DOWNLOAD_BOOK);
        t.put(PROP_BOOK_NAME, bookName);
        t.put(PROP_BOOK_ID, bookID);
        t.put(PROP_FROM, from.toLowerCase());
		sendEvent(t);
		Log.d("StatsManager", "downloadBook ");
	}

	@Override
	public void deleteBook(String from, String bookName, String bookID) {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("book", "delete", TAG_DELETE_BOOK);
        t.put(PROP_BOOK_NAME, bookName);
        t.put(PROP_BOOK_ID, bookID);
        t.put(PROP_FROM, from.toLowerCase());
		sendEvent(t);
		Log.d("StatsManager", "deleteBook ");
	}

	@Override
	protected void _closeShelf() {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("shelf", "close", TAG_SHELF_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getShelfElapseTime()));
        sendEvent(t);
        Log.d("StatsManager", "closeShelf ");
	}

	@Override
	protected void _closeStore() {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("store","close", TAG_STORE_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getStoreElapseTime()));
        sendEvent(t);
		Log.d("StatsManager", "closeStore ");
	}

	@Override
    protected void _closeShelfStore() {
        if (!isValid()) return;

        Map<String, String> t = buildEvent("shelfstore", "close",TAG_SHELF_STORE_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getShelfStoreElapseTime()));
        sendEvent(t);
        Log.d("StatsManager", "closeShelfStore ");
    }
	
	@Override
	public boolean closeToc(String bookID) {
		if (!checkToc(bookID)) return false;
		mToc.close();
		if (!isValid()) {
			mToc = null;
			return false;
		}

        Map<String, String> t = buildEvent("toc", "close",TAG_TOC_DISPLAYED);
        // "Type" carries the type string the StatsToc was built with; the remaining keys match the
        // other close events.
        t.put("Type", mToc.mType);
        t.put(PROP_BOOK_NAME, mToc.mBookName);
        t.put(PROP_BOOK_ID, mToc.mBookID);
        t.put(PROP_TIME_SPENT, Long.toString(mToc.getSpentTime()));
        sendEvent(t);

		Log.d("StatsManager", "closeToc ");
		mToc = null;
		return true;
	}

	@Override
	public void openBookDetails(String bookName, String bookID) {
		// Starts timing with no validity check and replaces any earlier details record, so
		// closeBookDetails can match the book even while reporting is off.
		Log.d("StatsManager", "openBookDetails " + bookName + " " + bookID);
		mBookDetails = new StatsBook(bookID, bookName, "");
		mBookDetails.open();
	}

	@Override
	public boolean closeBookDetails(String bookID) {
		if (!checkBookDetails(bookID)) return false;
		mBookDetails.close();
		// Returns false when reporting is off even though the record matched and was cleared.
		if (!isValid()) {
			mBookDetails = null;
			return false;
		}

        Map<String, String> t = buildEvent("book details", "close",TAG_BOOK_DETAILS_DISPLAYED);
        t.put(PROP_BOOK_NAME, mBookDetails.mName);
        t.put(PROP_BOOK_ID, mBookDetails.mID);
        t.put(PROP_TIME_SPENT, Long.toString(mBookDetails.getSpentTime()));
        sendEvent(t);

		Log.d("StatsManager", "closeBookDetails ");
		mBookDetails = null;
		return true;
	}

	@Override
	public void closeReader() {
		if (!isValid()) return;
        Map<String, String> t = buildEvent("reader", "close", TAG_READER_DISPLAYED);
        t.put(PROP_TIME_SPENT, Long.toString(getReaderElapseTime()));
        sendEvent(t);

		Log.d("StatsManager", "closeReader ");
	}
	
}
