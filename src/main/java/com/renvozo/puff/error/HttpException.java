package com.renvozo.puff.error;

/** A policy request that did not answer 200, with its url, code and body. */
public class HttpException extends Exception {
    public final String url;
    public final int code;
    public final String body;

    public HttpException(String url, int code, String body) {
        super("HTTP " + code + " " + url + ": " + body);
        this.url = url;
        this.code = code;
        this.body = body;
    }
}
