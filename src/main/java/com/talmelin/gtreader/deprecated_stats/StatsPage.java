/*
 * Holds the identity of one viewed page plus the open and close times, which give its duration in
 * whole seconds.
 */
package com.talmelin.gtreader.deprecated_stats;

public class StatsPage {
	public final String mBookID;
	public final String mBookName;
	public final String mChapterID;
	public final String mChapterName;
	public final String mPageID;
	public final String mPageName;
	
	private long mEndTime;
	private long mBeginTime;
	
	public StatsPage(String bookID, String bookName, String chapterID, String chapterName, String pageID, String pageName) {
		mBookID = bookID;
		mBookName = bookName;
		mChapterID = chapterID;
		mChapterName = chapterName;
		mPageID = pageID;
		mPageName = pageName;
		
		mEndTime = 0;
		mBeginTime = 0;
	}
	
	public void open() {
		mBeginTime = System.currentTimeMillis();
	}

	public void close() {
		mEndTime = System.currentTimeMillis();
	}

	public long getSpentTime() {
		// Integer division truncates, so 2500 ms gives 2. If close has not run, mEndTime is 0 and
		// the result is negative, so call open then close first.
		return (mEndTime-mBeginTime)/1000;
	}

	public long getBeginTime() {
		return mBeginTime;
	}
	
	public long getEndTime() {
		return mEndTime;
	}
	
}
