package com.renvozo.library.analytics.gid;

/**
 * What every GID server answer carries: the HTTP status and the protocol state.
 */
public class GidBaseResult {
    private int httpCode;
    private int state;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** HTTP 200 with state 1 (answer with body). */
    public boolean isSuccess() {
        return httpCode == 200 && state == 1;
    }
}
