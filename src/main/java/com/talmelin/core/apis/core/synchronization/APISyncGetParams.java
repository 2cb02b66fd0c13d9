/*
 * Empty parameter type for a sync fetch, with no fields of its own.
 */
package com.talmelin.core.apis.core.synchronization;

public class APISyncGetParams {
}
