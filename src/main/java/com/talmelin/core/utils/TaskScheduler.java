package com.talmelin.core.utils;

import android.os.Handler;
import android.util.ArrayMap;

/**
 * Schedule a task such as Timer class (new Timer().schedule(task, delay, period))
 */

public class TaskScheduler extends Handler {
    /**
     * Maps each caller's task to its self-reposting wrapper; removing the entry both cancels
     * pending posts and stops reposting.
     */
    private ArrayMap<Runnable,Runnable> scheduledTasks = new ArrayMap<>();

    public void scheduleAtFixedRate(final Runnable task, long delay, final long period) {
        // Wrap into a stoppable runnable
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked on every run so that stop() also ends a cycle whose next post is already
                // queued.
                if (scheduledTasks.containsKey(task)) {
                    task.run();
                    // Warning : the tasks can be called in a later point depending on the number of messages already in the queue
                    TaskScheduler.this.postDelayed(this, period);
                }
            }
        };
        // Scheduling the same task again replaces the map entry, and the earlier wrapper keeps
        // running while the key is present.
        this.scheduledTasks.put(task, runnable);
        // Run the scheduled task
        TaskScheduler.this.postDelayed(runnable, delay);
    }

    /**
     * Runs the task once immediately on the calling thread, then every period on the handler's
     * thread.
     */
    public void scheduleAtFixedRate(final Runnable task, final long period) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (scheduledTasks.containsKey(task)) {
                    task.run();
                    TaskScheduler.this.postDelayed(this, period);
                }
            }
        };

        this.scheduledTasks.put(task, runnable);
        // Run the scheduled task
        runnable.run();
    }

    public void stop(Runnable task) {
        Runnable runnable = this.scheduledTasks.remove(task);
        if (runnable != null) {
            this.removeCallbacks(runnable);
        }
    }
}
