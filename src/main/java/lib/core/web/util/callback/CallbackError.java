package lib.core.web.util.callback;

/**
 * Why a web helper call failed: a code and a message.
 */
public class CallbackError {
    public final int code;
    public final String msg;

    public CallbackError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
