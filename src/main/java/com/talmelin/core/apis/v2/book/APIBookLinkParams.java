package com.talmelin.core.apis.v2.book;

/**
 * Identifies a book archive by content id, version and type, for the download link request.
 */
public class APIBookLinkParams {
    private final String mToken;
    private final String mId;
    private final String mVersion;
    private final String mType;

    /**
     * All four are stored unchecked, and the getters return them as given, null included.
     */
    public APIBookLinkParams(String token, String id, String version, String type) {
        mToken = token;
        mId = id;
        mVersion = version;
        mType = type;
    }

    public String getToken() {
        return mToken;
    }

    public String getId() {
        return mId;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getType() {
        return mType;
    }
}
