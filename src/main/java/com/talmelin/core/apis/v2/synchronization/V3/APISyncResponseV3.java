/*
 * Reply to a third-version sync fetch: the protocol version, the server's sync timestamp and the
 * changed user inputs and content info. The lists start empty rather than null.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

import com.talmelin.core.apis.core.synchronization.APISyncGetResponse;
import com.talmelin.core.models.book.v2.UserContentInfos;

import java.util.ArrayList;

public class APISyncResponseV3 extends APISyncGetResponse {
    public Integer version;
    public Long syncTimestamp;
    public ArrayList<com.talmelin.core.apis.v2.synchronization.V3.UserInputV3> userInputs = new ArrayList<>();
    public ArrayList<UserContentInfos> userContentsInfos = new ArrayList<>();

}
