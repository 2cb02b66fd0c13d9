/*
 * Parameters for pushing a third-version sync. The constructor copies both lists and stamps every
 * element with the pushing user: each user input gets the user id, and each content info gets the
 * user id and app id before its id is regenerated. The lists are shallow copies, so this stamping
 * changes the caller's own objects as well.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

import com.talmelin.core.apis.core.synchronization.APISyncPushParams;
import com.talmelin.core.models.book.v2.UserContentInfos;
import com.talmelin.core.models.userinputs.UserInput;

import java.util.ArrayList;

public class APISyncPushParamsV3 extends APISyncPushParams {
    public final String appId;
    public final String session;
    /**
     * Declared final and set to null, so version is always null for this request.
     */
    public final Integer version = null;
    public final Long syncTimestamp;

    public final String userId;
    public final ArrayList<UserInput> userInputs;
    public final ArrayList<UserContentInfos> userContentInfos;

    public APISyncPushParamsV3(final String userId,
                               final String appId,
                               final String session,
                               final ArrayList<UserInput> fileDocs,
                               final ArrayList<UserContentInfos> userScopeDocs,
                               final long syncDate) {

        this.userId = userId;
        this.appId = appId;
        this.session = session;
        this.syncTimestamp = syncDate;

        // Null inputs stay null; the later loops check for this before iterating.
        this.userInputs = fileDocs != null ? new ArrayList<>(fileDocs) : null;
        this.userContentInfos = userScopeDocs != null ? new ArrayList<>(userScopeDocs) : null;

        if(this.userInputs != null) {
            for(UserInput userInput: this.userInputs) {
                userInput.setUserId(userId);
            }
        }

        // userId and appId are set before generateId is called, so the regenerated id sees this
        // push's owner and app.
        if(this.userContentInfos != null) {
            for(UserContentInfos userScope: this.userContentInfos) {
                String guid = userScope.sharingId;
                userScope.userId = userId;
                userScope.appId = appId;
                userScope.generateId();
            }
        }
    }
}
