package com.renvozo.remote.config;

/** The config server answered with an HTTP status other than 200. */
public class RemoteConfigServerException extends RemoteConfigException {
    private final int httpStatusCode;

    public RemoteConfigServerException(int httpStatusCode, String message) {
        super("HTTP " + httpStatusCode + ": " + message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
