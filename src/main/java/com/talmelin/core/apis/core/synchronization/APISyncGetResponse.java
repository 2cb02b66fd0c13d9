/*
 * Response type bound for both sync push methods; adds nothing to APIBase.
 */
package com.talmelin.core.apis.core.synchronization;

import com.talmelin.core.apis.core.APIBase;

public class APISyncGetResponse extends APIBase {
}
