/*
 * User input of type "highlight" with a color, the selected text and a serialized selection;
 * updateSerializedData keeps the text in step with the serialized data.
 */
package com.talmelin.core.models.userinputs;

import com.talmelin.core.utils.RangyUtils;

import java.io.Serializable;

public class Highlight extends UserInput implements Serializable {

    private int color;
    private String selectedText;
    private String serializedData;

    public Highlight() {
        super("highlight");
    }

    public int getColor() {
        return color;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getSerializedData() {
        return serializedData;
    }

    /**
     * Returns false for null or empty text, e.g. after updateSerializedData received a string of
     * length 0 or 1.
     */
    public boolean isValid() {
        return selectedText != null && !selectedText.isEmpty();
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

    /**
     * The argument must be non-null. Strings longer than one character are cleaned, stored and
     * parsed for their text, while shorter ones are stored raw with empty text.
     */
    public void updateSerializedData(String serializedData) {
        if (serializedData.length() > 1) {
            serializedData = RangyUtils.serializedDataCleaning(serializedData);
            setSerializedData(serializedData);
            RangySerializedData data = RangySerializedData.fromJson(serializedData);
            setSelectedText(data.text);
        } else {
            setSelectedText("");
            setSerializedData(serializedData);
        }
    }

}
