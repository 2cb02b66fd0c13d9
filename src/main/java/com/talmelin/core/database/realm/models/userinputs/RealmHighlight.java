/*
 * Realm record for one highlight: a link to a RealmUserInput row, which carries the id, user, page
 * and timestamps, plus the highlight's own serialized data, int colour and selected text. The
 * class holds no logic, and callers reach the shared metadata through getUserInput.
 */
package com.talmelin.core.database.realm.models.userinputs;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmHighlight extends RealmObject {
    /**
     * Link to another Realm object that stays null until setUserInput runs, and Realm does not
     * delete the linked RealmUserInput when the highlight is deleted.
     */
    private RealmUserInput userInput;
    private String serializedData;
    /**
     * Plain int whose colour encoding is not defined in this class.
     */
    private int color;
    private String selectedText;

    public int getColor() {
        return color;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getSerializedData() {
        return serializedData;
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

    public void setUserInput(RealmUserInput userInput) {
        this.userInput = userInput;
    }
}
