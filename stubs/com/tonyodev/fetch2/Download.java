// Stand-in for com.tonyodev.fetch2 (not served here): a download's state. Listeners get copies.
package com.tonyodev.fetch2;

public class Download {
    final int id;
    final String url;
    final String file;
    final String tag;
    Status status = Status.QUEUED;
    long downloaded;
    long total = -1;
    int run;

    Download(Request request) {
        this(request.url.concat(request.file).hashCode(), request.url, request.file, request.tag);
    }

    private Download(int id, String url, String file, String tag) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.tag = tag != null ? tag : "";
    }

    Download copy() {
        Download d = new Download(id, url, file, tag);
        d.status = status;
        d.downloaded = downloaded;
        d.total = total;
        return d;
    }

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public String getTag() {
        return tag;
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done; 0 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED)
            return 100;
        // While the total is unknown this stub gives 0, where Fetch's own Download gives -1 for a
        // progress it cannot calculate.
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }
}
