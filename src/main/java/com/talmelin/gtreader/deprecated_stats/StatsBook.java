/*
 * Records the wall-clock times in milliseconds at which one book was opened and closed, and
 * reports the time between them.
 */
package com.talmelin.gtreader.deprecated_stats;

public class StatsBook
{
    public final String mID;
    public final String mName;
    public final String mFrom;

    private long        mEndTime;
    private long        mBeginTime;

    public StatsBook( String bookID, String bookName, String from )
    {
        mID   = bookID;
        mName = bookName;
        mFrom = from;
        mEndTime   = 0;
        mBeginTime = 0;
    }

    public void open()
    {
        mBeginTime = System.currentTimeMillis();
    }

    public void close()
    {
        mEndTime = System.currentTimeMillis();
    }

    // In Seconds
    public long getSpentTime()
    {
        // Integer division truncates: a begin time of 1000 and an end time of 4500 give 3. Before
        // close() the end time is 0, so the result is negative.
        return (mEndTime - mBeginTime) / 1000;
    }

    public long getBeginTime()
    {
        return mBeginTime;
    }

    public long getEndTime()
    {
        return mEndTime;
    }
}
