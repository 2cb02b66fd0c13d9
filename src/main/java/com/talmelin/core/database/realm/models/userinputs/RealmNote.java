/*
 * Realm record for one note, shaped like RealmHighlight but with added note text and a highlightId
 * string. Its id, user, page and timestamps live in the linked RealmUserInput, not on the note.
 */
package com.talmelin.core.database.realm.models.userinputs;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmNote extends RealmObject {
    /**
     * With a null link the note has no id, user or page of its own.
     */
    private RealmUserInput userInput;
    private String serializedData;
    private String selectedText;
    private int color;
    /**
     * The stored field is named text but the Java accessors are getNoteText and setNoteText, so
     * Realm queries have to use the field name text.
     */
    private String text;
    /**
     * A plain string and not a Realm link, so Realm neither checks that a highlight with this id
     * exists nor clears the value when that highlight is removed.
     */
    private String highlightId;

    public int getColor() {
        return color;
    }

    public String getNoteText() {
        return text;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getSerializedData() {
        return serializedData;
    }

    public String getHighlightId() {
        return highlightId;
    }

    public RealmUserInput getUserInput() {
        return userInput;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public void setSerializedData(String serializedData) {
        this.serializedData = serializedData;
    }

    public void setNoteText(String noteText) {
        this.text = noteText;
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    public void setUserInput(RealmUserInput userInput) {
        this.userInput = userInput;
    }
}
