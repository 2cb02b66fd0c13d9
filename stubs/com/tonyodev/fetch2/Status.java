// Stand-in for com.tonyodev.fetch2 (not served here): the state of a download.
package com.tonyodev.fetch2;

public enum Status {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED
}
