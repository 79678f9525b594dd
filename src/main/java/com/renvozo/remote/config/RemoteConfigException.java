/*
 * Base of the remote-config fetch failures; catching it covers both the client and the server
 * failure subclasses.
 */
package com.renvozo.remote.config;

/** A remote-config fetch failed. */
public class RemoteConfigException extends Exception {
    public RemoteConfigException(String message) {
        super(message);
    }

    public RemoteConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
