/*
 * Callback that receives a BoolCallback to report whether something changed.
 */
package app.sdk.finance.callback;

public interface ResultCallback {
    void onResult(BoolCallback cb);

    interface BoolCallback {
        void onChanged(boolean changed);
    }
}
