package com.renvozo.library.deviceinfo.gles.exception;

/** An EGL call failed: eglGetError's code and the message of the check that saw it. */
public class MTEglCheckRuntimeException extends RuntimeException {

    private final int eglErrorCode;

    public MTEglCheckRuntimeException(int eglErrorCode, String message) {
        super(message);
        this.eglErrorCode = eglErrorCode;
    }

    public int getEglErrorCode() {
        return eglErrorCode;
    }
}
