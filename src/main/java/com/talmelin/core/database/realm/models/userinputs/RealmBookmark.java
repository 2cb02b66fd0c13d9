package com.talmelin.core.database.realm.models.userinputs;

import io.realm.RealmObject;

/**
 * A bookmark keeps all its data in the linked RealmUserInput.
 */
public class RealmBookmark extends RealmObject {
    /**
     * The only field, so a bookmark without its userInput holds no data.
     */
    private RealmUserInput userInput;

    public RealmUserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(RealmUserInput userInput) {
        this.userInput = userInput;
    }
}
