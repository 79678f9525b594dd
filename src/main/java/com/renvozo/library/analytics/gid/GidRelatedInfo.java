package com.renvozo.library.analytics.gid;

import java.util.List;

/**
 * The GIDs the server links to this device, with the HTTP status of the query.
 */
public class GidRelatedInfo {
    private int httpCode;
    private String gid;
    private List<String> related;

    public int getHttpCode() {
        return httpCode;
    }

    public String getGid() {
        return gid;
    }

    @Override
    public String toString() {
        return "GidRelatedInfo{httpCode=" + httpCode + ", gid=" + gid + ", related=" + related + "}";
    }
}
