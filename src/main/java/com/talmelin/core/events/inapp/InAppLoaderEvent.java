/*
 * Event object carrying one visible flag, set once in the constructor.
 */
package com.talmelin.core.events.inapp;

public class InAppLoaderEvent {

    private boolean visible;

    public InAppLoaderEvent(boolean visible){
        this.visible = visible;
    }

    public boolean isVisible(){
        return visible;
    }
}
