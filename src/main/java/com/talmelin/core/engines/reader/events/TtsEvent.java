package com.talmelin.core.engines.reader.events;

/**
 * Progress of text-to-speech; token events carry the utterance id of the token.
 */
public class TtsEvent {

    public enum Action {
        STARTED,
        FINISHED,
        TOKEN_STARTED,
        TOKEN_FINISHED,
        ERROR
    }

    private final Action action;
    private final String utteranceId;

    /**
     * For STARTED, FINISHED and ERROR, which carry no utterance id.
     */
    public TtsEvent(Action action) {
        this(action, null);
    }

    /**
     * Token events pass the utterance id through this constructor.
     */
    public TtsEvent(Action action, String utteranceId) {
        this.action = action;
        this.utteranceId = utteranceId;
    }

    public Action getAction() {
        return action;
    }
}
