/*
 * Tracks start times in milliseconds, keyed first by class name and then by timer id, so equal ids
 * under different class names don't clash. startTimer records a start, getElapseTime measures
 * against it without clearing it, and stopTimer returns the elapsed time and forgets the entry.
 */
package com.talmelin.core.analytics.timers;

import java.util.HashMap;

public class TimersManager {
    /**
     * The outer map fills lazily in startTimer, and inner maps are never removed, even once empty.
     */
    private HashMap<String, HashMap<String, Long>> timers = new HashMap<>();

    public TimersManager() {

    }

    /**
     * Returns null when no matching timer exists. For example, a start at 1000 read at 1250 gives
     * 250.
     */
    public Long getElapseTime(String className, String timerId) {
        Long startTime = getStartTime(className, timerId);

        if (startTime == null) {
            return null;
        } else {
            return System.currentTimeMillis() - startTime;
        }
    }

    public Long getStartTime(String className, String timerId) {
        HashMap<String, Long> classNameMap = timers.get(className);

        if (classNameMap == null) {
            return null;
        } else {
            return classNameMap.get(timerId);
        }
    }

    /**
     * Calling again with the same ids restarts the timer by overwriting the earlier start.
     */
    public void startTimer(String className, String timerId) {
        HashMap<String, Long> classNameMap = timers.get(className);

        if (classNameMap == null) {
            classNameMap = new HashMap<>();
            timers.put(className, classNameMap);
        }

        classNameMap.put(timerId, System.currentTimeMillis());
    }

    /**
     * The elapsed time is read before removal. Returns null if the timer was never started.
     */
    public Long stopTimer(String className, String timerId) {
        Long elapseTime = getElapseTime(className, timerId);
        HashMap<String, Long> classNameMap = timers.get(className);

        if (classNameMap != null) {
            timers.get(className).remove(timerId);
        }

        return elapseTime;
    }

    public interface TimerListener {
        void onCloseTimer(String className, String timerId, long elapseTime);
    }
}
