package account.api;

/**
 * MeltaZa.getAccountStatusProvider returns the session's user info as this.
 */
public interface AccountStatusProvider {
    boolean isLoggedInStatus();
    void refreshStatus();
}
