/*
 * Event holding an int status; the constructor accepts any int, not only DONE or EMPTY.
 */
package com.talmelin.core.events.inapp;

public class RestorePurchaseEvent {

    public static final int DONE = 0;
    public static final int EMPTY = 1;

    private final int status;

    public RestorePurchaseEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

}
