/*
 * Times one quiz session, keyed by the id given to open.
 */
package com.talmelin.gtreader.deprecated_stats;

import android.util.Log;

public class StatsQuiz {

	private long mEndTime = 0;
	private long mBeginTime = 0;
	private String mID;

	public StatsQuiz() {

	}

	public void open(String id) {
		mID = id;
		mBeginTime = System.currentTimeMillis();
		// Clears any earlier end time, so a reopened quiz does not reuse the previous duration.
		mEndTime = 0;
	}

	public void close() {
		// A quiz that was never opened keeps both times at 0, so getSpentTime returns 0.
		if (mBeginTime == 0) {
			Log.d("Stats", "You try to close a Quizz but it was not began !");
			mEndTime = 0;
			return;
		}
		mEndTime = System.currentTimeMillis();
	}

	public long getSpentTime() {
		return (mEndTime - mBeginTime) / 1000;
	}

	public long getBeginTime() {
		return mBeginTime;
	}

	public long getEndTime() {
		return mEndTime;
	}
}
