/*
 * Event object carrying one id, fixed at construction and read through getId.
 */
package com.talmelin.core.events.download;

public class DownloadStartEvent {

    private final String id;

    public DownloadStartEvent(String id){
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

}
