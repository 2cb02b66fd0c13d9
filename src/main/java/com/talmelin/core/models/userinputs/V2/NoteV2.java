/*
 * Note user input with text, a highlight id string and flags for a drawing or audio. Nothing here
 * checks that the id matches an existing highlight.
 */
package com.talmelin.core.models.userinputs.V2;

import java.io.Serializable;

public class NoteV2 extends UserInputV2 implements Serializable {

    private String highlightId;
    private String text;
    /**
     * Both flags stay false until their setters run.
     */
    private boolean drawing, audio;

    public NoteV2() {
        super("note");
    }

    public String getHighlightId() {
        return highlightId;
    }

    public String getText() {
        return text;
    }

    public boolean hasAudio() {
        return audio;
    }

    public boolean hasDrawing() {
        return drawing;
    }

    public void setAudio(final boolean audio) {
        this.audio = audio;
    }

    public void setDrawing(final boolean drawing) {
        this.drawing = drawing;
    }

    public void setHighlightId(final String highlightId) {
        this.highlightId = highlightId;
    }

    public void setText(final String text) {
        this.text = text;
    }
}
