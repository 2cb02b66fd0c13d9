// Stand-in for com.tonyodev.fetch2 (not served here). The stand-in starts downloads in the order enqueued.
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL, HIGH
}
