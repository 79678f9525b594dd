package com.renvozo.library.datafinder;

/**
 * Answer of a cloud-config (PelviBex) query: the status, the decrypted body (empty on failure),
 * the HTTP code, the transport error code and whether the request itself succeeded.
 */
public interface IPelviBexCallback {
    void onCallback(int status, byte[] body, int httpCode, int errorCode, boolean success);
}
