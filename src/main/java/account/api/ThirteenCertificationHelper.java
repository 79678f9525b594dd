package account.api;

import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.application.BaseApplication;

/**
 * Starts the identity certification of the logged-in account: the account's identity page opens;
 * without a login the callback gets an error.
 */
public class ThirteenCertificationHelper {

    /** The account H5 page of the identity check. */
    static final String PAGE = "index.html#client/dispatch?action=identity_auth&auth_type=certification";

    public static void request(LoginSession2 session, ThirteenCertificationCallback callback) {
        if (!MeltaZa.isLoggedIn()) {
            if (callback != null) {
                callback.onError(new IllegalStateException("not logged in"));
            }
            return;
        }
        MeltaZaWebViewActivity.startByContextWithParams(BaseApplication.getApplication(), MeltaZa.getClientId(), PAGE, null);
        if (callback != null) {
            callback.onStatusChanged(false);
        }
    }
}
