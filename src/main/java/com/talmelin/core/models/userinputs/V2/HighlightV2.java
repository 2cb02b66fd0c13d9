/*
 * Highlight user input holding the selected text, a color int, a serialized-data string and a note
 * flag. isValid accepts it only when the text is non-empty.
 */
package com.talmelin.core.models.userinputs.V2;

import java.io.Serializable;

public class HighlightV2 extends UserInputV2 implements Serializable {

    private String text;
    private String serializedData;
    private int color;
    private boolean note;

    public HighlightV2() {
        super("highlight");
    }

    public int getColor() {
        return color;
    }

    public String getSerializedData() {
        return serializedData;
    }

    public String getText() {
        return text;
    }

    public boolean isNote() {
        return note;
    }

    /**
     * Null and "" both count as invalid, while a single space is valid because nothing trims the
     * text.
     */
    public boolean isValid() {
        return text != null && !text.isEmpty();
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public void setNote(final boolean note) {
        this.note = note;
    }

    public void setSerializedData(final String serializedData) {
        this.serializedData = serializedData;
    }

    public void setText(final String text) {
        this.text = text;
    }
}
