/*
 * Request body for a third-version sync: the protocol version, the app id, a sync timestamp and
 * two lists, one of user inputs and one of per-user content info.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

import com.talmelin.core.models.book.v2.UserContentInfos;
import com.talmelin.core.models.userinputs.UserInput;

import java.util.ArrayList;

public class APISyncBodyV3 {

    public Integer version;
    public String appId;
    public Long syncTimestamp;

    public ArrayList<UserInput> userInputs;
    public ArrayList<UserContentInfos> userContentsInfos;


    public APISyncBodyV3(final Integer version,
                         final String appId,
                         final long syncDate,
                         final ArrayList<UserInput> fileDocs,
                         final ArrayList<UserContentInfos> userScopeDocs) {
        this.version = version;
        this.appId = appId;
        // The primitive syncDate is boxed into the Long field, so syncTimestamp is never null
        // here.
        this.syncTimestamp = syncDate;

        // Each list is copied when given; a null argument leaves the field null rather than empty,
        // so the JSON can tell "not sent" apart from "sent empty".
        if(fileDocs != null)
            this.userInputs = new ArrayList<>(fileDocs);

        if(userScopeDocs != null)
            this.userContentsInfos = new ArrayList<>(userScopeDocs);
    }
}
