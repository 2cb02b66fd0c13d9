/*
 * Parameters for fetching synced data in the second protocol version: a session, the user id and
 * the last sync time to fetch changes after.
 */
package com.talmelin.core.apis.v2.synchronization.V2;

import com.talmelin.core.apis.core.synchronization.APISyncGetParams;

public class APISyncGetParamsV2 extends APISyncGetParams {
    public final String session;
    public final String token;
    public final Long lastsyncdate;

    public APISyncGetParamsV2(String session, String userId, Long lastSyncDate) {
        // The userId argument is stored in the field named token.
        this.token = userId;
        this.session = session;
        this.lastsyncdate = lastSyncDate;
    }
}
