package com.talmelin.core.models.userinputs;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A note is a highlight plus a link to a highlight and the typed text.
 */
public class Note extends Highlight implements Serializable {

    private String highlightId;
    private String text;

    public Note() {
        setType("note");
    }

    public String getHighlightId() {
        return highlightId;
    }

    public String getText() {
        return text;
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * create a note which is a highlight with additional infos (id and text typed).
     * @param id id of the note
     * @param highlight the highlight the note is built from
     */
    public Note(String id, Highlight highlight) {
        setType("note");
        setId(id);
        setSelectedText(highlight.getSelectedText());
        setSharingId(highlight.getSharingId());
        setColor(highlight.getColor());
        setPageId(highlight.getPageId());
        setPageTitle(highlight.getPageTitle());
        // Throws if the highlight has no serialized data, because the parsed result is null.
        RangySerializedData data = RangySerializedData.fromJson(highlight.getSerializedData());
        data.isNote = true;
        data.id = id;
        setSerializedData(new Gson().toJson(data));
    }
}
