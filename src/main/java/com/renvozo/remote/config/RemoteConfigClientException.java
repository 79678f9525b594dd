package com.renvozo.remote.config;

/** The fetch failed on this side: no connection, or an answer that could not be read. */
public class RemoteConfigClientException extends RemoteConfigException {
    public RemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
