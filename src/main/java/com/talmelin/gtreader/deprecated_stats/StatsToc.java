/*
 * Records which table-of-contents type was shown for a book and for how long, in whole seconds.
 */
package com.talmelin.gtreader.deprecated_stats;

public class StatsToc {
	public static String TOC_ACCORDEON = "Accordeon";
	public static String TOC_MOZAIC = "Mozaic";
	public static String TOC_LIST = "List";

	public final String mType;
	public final String mBookID;
	public final String mBookName;
	private long mSpentTime;
	private long mBeginTime;
	
	public StatsToc(String type, String bookID, String bookName) {
		mType = type;
		mBookID = bookID;
		mBookName = bookName;
		mSpentTime = 0;
		mBeginTime = 0;
	}
	
	public void open() {
		mBeginTime = System.currentTimeMillis();
	}

	public void close() {
		// Stores the duration in milliseconds; if open was never called, mBeginTime is 0 and the
		// result is the full current epoch time.
		mSpentTime = System.currentTimeMillis() - mBeginTime;
	}
	
	public long getSpentTime() {
		return mSpentTime / 1000;
	}
}
