// Stand-in for com.tonyodev.fetch2:fetch2core (not served here): a downloaded part of a file; the fetch2
// stand-in downloads each file as one block.
package com.tonyodev.fetch2core;

public class DownloadBlock {
    private final int progress;

    public DownloadBlock(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
