/*
 * Empty parameter type passed to both sync push methods.
 */
package com.talmelin.core.apis.core.synchronization;

public class APISyncPushParams {
}
