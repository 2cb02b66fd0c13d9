package com.talmelin.core.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Local reading stats of a book or assignment, stored as JSON. Times are in milliseconds;
 * exercises maps an exercise id to its score percentage.
 */
public class BookStats {
    public String id;
    public long lastOpened;
    /**
     * Boxed and starting at 0. The setter or stored JSON can still make it null.
     */
    public Long totalReadingTime = 0L;
    public int totalReadingSession;
    public ArrayList<String> pagesRead = new ArrayList<>();
    public HashMap<String, Double> exercises = new HashMap<>();
    public HashMap<String, Long> exercisesCloseTime = new HashMap<>();

    public BookStats(String id) {
        this.id = id;
    }

    /**
     * Mean of the exercise scores, 0 without any.
     */
    public double getAverageResult() {
        // An empty map returns 0 instead of dividing by zero, which would give NaN.
        if (exercises.isEmpty()) return 0;
        double sum = 0;
        for (Double score : exercises.values()) sum += score;
        return sum / exercises.size();
    }

    public int getTotalReadingSession() {
        return totalReadingSession;
    }

    public Long getTotalReadingTime() {
        return totalReadingTime;
    }

    public void setTotalReadingSession(int totalReadingSession) {
        this.totalReadingSession = totalReadingSession;
    }

    public void setTotalReadingTime(Long totalReadingTime) {
        this.totalReadingTime = totalReadingTime;
    }

    /**
     * Formats a duration in milliseconds as hours:minutes:seconds, e.g. 3725000 gives "01:02:05".
     */
    public static String timeToString(long time) {
        // Any part under a second is dropped, and hours do not wrap: 90000000 gives "25:00:00".
        long seconds = time / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
