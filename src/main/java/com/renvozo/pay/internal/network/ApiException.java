package com.renvozo.pay.internal.network;

/**
 * A pay server answer that is no success: the server's code and message and the HTTP status.
 */
public class ApiException extends Exception {
    public final int code;
    public final String msg;
    public final int httpCode;

    public ApiException(int code, String msg, int httpCode) {
        super("code=" + code + ", msg=" + msg + ", http=" + httpCode);
        this.code = code;
        this.msg = msg;
        this.httpCode = httpCode;
    }
}
