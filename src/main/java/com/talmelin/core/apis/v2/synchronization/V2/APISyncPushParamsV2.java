/*
 * Parameters for pushing user inputs in the second protocol version, carrying the session, the
 * user id in token, the sync time and the inputs to send.
 */
package com.talmelin.core.apis.v2.synchronization.V2;

import com.talmelin.core.apis.core.synchronization.APISyncPushParams;
import com.talmelin.core.models.userinputs.V2.UserInputV2;

import java.util.ArrayList;

public class APISyncPushParamsV2 extends APISyncPushParams {
    public final String session;
    public final String token;
    public final Long lastsyncdate;
    public final ArrayList<UserInputV2> docs = new ArrayList<>();

    public APISyncPushParamsV2(String session, String userId, ArrayList<UserInputV2> userInputs, long syncDate) {
        this.session = session;
        this.token = userId;
        this.lastsyncdate = syncDate;

        // The inputs are copied into this object's own list, so the caller may reuse its list
        // afterward; userInputs must not be null, since addAll throws on null.
        this.docs.addAll(userInputs);
    }
}
