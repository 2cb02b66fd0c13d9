/*
 * Request body that wraps user inputs under docs; the constructor keeps the caller's list itself,
 * so later changes to it appear here.
 */
package com.talmelin.core.apis.v2.synchronization.V2;

import com.talmelin.core.models.userinputs.V2.UserInputV2;

import java.util.ArrayList;

public class APISyncBodyV2 {
    public ArrayList<UserInputV2> docs;

    public APISyncBodyV2(ArrayList<UserInputV2> userInputs) {
        this.docs = userInputs;
    }
}
