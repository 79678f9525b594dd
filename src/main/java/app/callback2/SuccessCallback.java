/*
 * Callback contract signalling either success or failure, with no arguments.
 */
package app.callback2;

/**
 * 成功与失败的回调
 */
public interface SuccessCallback {
    void onSuccess();

    void onError();
}
