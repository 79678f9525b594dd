/*
 * Holds the status code and the whole body text that RequestClient.execute read before closing the
 * response.
 */
package net.http;

/** The answer to an executed request. */
public class HttpResponse {
    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBodyString() {
        return body;
    }
}
