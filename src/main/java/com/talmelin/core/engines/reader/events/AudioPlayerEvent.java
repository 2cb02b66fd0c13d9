/*
 * Carries an audio player command and the id of the audio it targets; isHidden and isShown match
 * the command only against the exact strings "hide" and "show".
 */
package com.talmelin.core.engines.reader.events;

public class AudioPlayerEvent {
    private String command;
    private String audioId;

    public AudioPlayerEvent(String command, String audioId) {
        this.command = command;
        this.audioId = audioId;
    }

    public String getId() {
        return audioId;
    }

    public boolean isHidden() {
        return command.equals("hide");
    }

    public boolean isShown() {
        return command.equals("show");
    }
}
