// Stand-in for com.tonyodev.fetch2 (not served here): what to download (an HTTP(S) URL) and where to.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    String tag;
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
