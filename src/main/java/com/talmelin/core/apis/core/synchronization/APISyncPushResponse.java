/*
 * Empty response type for a sync push; adds nothing to APIBase.
 */
package com.talmelin.core.apis.core.synchronization;

import com.talmelin.core.apis.core.APIBase;

public class APISyncPushResponse extends APIBase {
}
