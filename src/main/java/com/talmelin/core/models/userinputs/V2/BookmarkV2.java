/*
 * User input of type "bookmark" that adds no fields to UserInputV2.
 */
package com.talmelin.core.models.userinputs.V2;

import java.io.Serializable;

public class BookmarkV2 extends UserInputV2 implements Serializable {

    public BookmarkV2() {
        super("bookmark");
    }
}
