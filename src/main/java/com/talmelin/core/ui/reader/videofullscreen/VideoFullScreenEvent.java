package com.talmelin.core.ui.reader.videofullscreen;

/**
 * Posted when a video enters or leaves full screen; the manager tells which.
 */
public class VideoFullScreenEvent {
    private final VideoFullScreenManager manager;

    public VideoFullScreenEvent(VideoFullScreenManager manager) {
        this.manager = manager;
    }

    /**
     * Holds the manager rather than a flag, so its state is read when handled.
     */
    public VideoFullScreenManager getVideoFullScreenManager() {
        return manager;
    }
}
