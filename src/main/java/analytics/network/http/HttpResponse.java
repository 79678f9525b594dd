package analytics.network.http;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one analytics request: the HTTP status and body, or the error that stopped it
 * (error code 0 none, 1 other, 3 could not connect, 4 read timed out).
 */
public class HttpResponse {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_OTHER = 1;
    public static final int ERROR_CONNECT = 3;
    public static final int ERROR_READ_TIMEOUT = 4;

    private final int statusCode;
    private final byte[] body;
    private final Map<String, List<String>> headers;
    private final int errorCode;
    private final Throwable error;

    public HttpResponse(int statusCode, byte[] body, Map<String, List<String>> headers, int errorCode, Throwable error) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.errorCode = errorCode;
        this.error = error;
    }

    /** True when the server answered, whatever the status. */
    public boolean isSuccessful() {
        return errorCode == ERROR_NONE;
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getHttpCode() {
        return statusCode;
    }

    /** 0 for a 2xx answer, else the HTTP status or -1 without one. */
    public int getResultCode() {
        if (errorCode != ERROR_NONE) {
            return -1;
        }
        return statusCode / 100 == 2 ? 0 : statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] getData() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getError() {
        return error == null ? null : error.toString();
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + statusCode + ", error=" + errorCode
                + ", body=" + (body == null ? 0 : body.length) + "B}";
    }
}
