/*
 * Maps upload failures to integer codes and wraps them in Puff responses whose error domain is
 * "upload". Local problems take codes -2 to -6, and network failures take -999 and below. This
 * lets isNetworkError and isRetryableError classify a code afterwards. isRetryableError also takes
 * HTTP status codes and -1, which none of these constants produce.
 */
package app.upload.sdk.result;

import com.renvozo.puff.Puff;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Error codes and the error responses the upload steps return instead of throwing.
 */
public final class CanceledResult {
    /**
     * Only this code counts as a cancel in isCancelCode.
     */
    public static final int CODE_CANCELED = -2;
    public static final int CODE_FILE = -3;
    public static final int CODE_TOKEN = -4;
    public static final int CODE_EMPTY = -5;
    public static final int CODE_READ = -6;
    public static final int CODE_NETWORK = -999;
    public static final int CODE_TIMEOUT = -1001;
    public static final int CODE_UNKNOWN_HOST = -1003;
    public static final int CODE_CONNECT = -1004;
    public static final int CODE_SSL = -1200;
    public static final int CODE_IO = -1005;

    private CanceledResult() {
    }

    /** A response for a call that was canceled by its caller. */
    public static Puff.PuffResponse create() {
        return new Puff.PuffResponse(new Puff.PuffError("upload", "canceled by user", CODE_CANCELED));
    }

    public static Puff.PuffResponse response() {
        return create();
    }

    public static boolean isCancelCode(int code) {
        return code == CODE_CANCELED;
    }

    public static Puff.PuffResponse fileError(String message) {
        return new Puff.PuffResponse(new Puff.PuffError("upload", message, CODE_FILE));
    }

    public static Puff.PuffResponse tokenError(String message) {
        return new Puff.PuffResponse(new Puff.PuffError("upload", message, CODE_TOKEN));
    }

    public static Puff.PuffResponse emptyError(String message) {
        return new Puff.PuffResponse(new Puff.PuffError("upload", message, CODE_EMPTY));
    }

    public static Puff.PuffResponse readError(String message) {
        return new Puff.PuffResponse(new Puff.PuffError("upload", message, CODE_READ));
    }

    /**
     * Generic failures and message-only responses share the read-error code -6.
     */
    public static Puff.PuffResponse failure(String message) {
        return readError(message);
    }

    public static Puff.PuffResponse responseFromMessage(String message) {
        return readError(message);
    }

    /** Network failures get negative codes; other throwables map to -999 (unknown network error). */
    public static int getErrorCode(Throwable e) {
        // Order matters where classes overlap. SocketTimeoutException is an
        // InterruptedIOException, and ConnectException and NoRouteToHostException are
        // SocketExceptions, so they are tested before the broader branch that yields -1005.
        if (e instanceof SocketTimeoutException) {
            return CODE_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return CODE_UNKNOWN_HOST;
        } else if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return CODE_CONNECT;
        } else if (e instanceof SSLException) {
            return CODE_SSL;
        } else if (e instanceof FileNotFoundException) {
            // A missing or unopenable file maps to the file code -3, not to a network code.
            return CODE_FILE;
        } else if (e instanceof SocketException || e instanceof InterruptedIOException) {
            return CODE_IO;
        }
        // A plain IOException, or any throwable that is no I/O error at all, ends up here.
        return CODE_NETWORK;
    }

    public static int codeOf(Throwable e) {
        return getErrorCode(e);
    }

    public static int errorCodeOf(Throwable e) {
        return getErrorCode(e);
    }

    /**
     * Cancel and the local codes -3 to -6 are not network errors, and neither is -1.
     */
    public static boolean isNetworkError(int code) {
        return code == CODE_NETWORK || code == CODE_TIMEOUT || code == CODE_UNKNOWN_HOST
            || code == CODE_CONNECT || code == CODE_SSL || code == CODE_IO;
    }

    /** Server-side failures (5xx) and a lost connection (-1) are worth another server. */
    public static boolean isRetryableError(int code) {
        // 503 passes, while 404 and 600 do not; every local code other than -1 is refused.
        return code == -1 || (code >= 500 && code < 600);
    }
}
