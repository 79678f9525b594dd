/*
 * Receives a login status change as one boolean, true meaning logged in.
 */
package account.api;

public interface LoginStatusListener {
    void onStatusChanged(boolean isLoggedIn);
}
