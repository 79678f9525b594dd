package lib.core.web.util.callback;

/**
 * Receives the outcome of an asynchronous web helper call: the error, or null, and the result.
 */
public interface ResultCallback<T> {
    void onResult(CallbackError error, T result);
}
