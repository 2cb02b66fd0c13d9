package com.talmelin.core.events.content;

/**
 * Progress of securing the content files: current of total.
 */
public class SecuringDataEvent {

    private final int current;
    private final int total;

    /**
     * Progress is current over total, for example 3 of 12 is a quarter. No range is checked here.
     */
    public SecuringDataEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
