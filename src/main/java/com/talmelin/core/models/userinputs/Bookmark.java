/*
 * User input of type "bookmark"; computeId replaces the random id with one derived from userId and
 * pageId, so both should be set first.
 */
package com.talmelin.core.models.userinputs;

import com.talmelin.core.managers.userinputs.UserInputsManager;

import java.io.Serializable;

public class Bookmark extends UserInput implements Serializable {

    public Bookmark() {
        super("bookmark");
    }

    public void computeId() {
        setId(UserInputsManager.computeId(getUserId(), getPageId()));
    }

}
