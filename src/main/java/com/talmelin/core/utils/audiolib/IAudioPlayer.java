package com.talmelin.core.utils.audiolib;

/**
 * Audio player driven by AudioPlayerControl; times are in milliseconds.
 */
public interface IAudioPlayer {
    int getCurrentPosition();

    int getDuration();

    boolean getLoop();

    void initMediaPlayer(String path);

    boolean isPlaying();

    /**
     * Each call toggles between playing and paused.
     */
    void playPause();

    /**
     * Position from the start of the media.
     */
    void seek(int ms);

    void setLoop(boolean loop);

    void stop();
}
