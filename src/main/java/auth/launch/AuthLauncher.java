/*
 * Opens a link from the SDK by handing it to one of two routers chosen by its prefix.
 */
package auth.launch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.finance.FinanceRouter;

import app.scheme.MtecRouter;

/**
 * 打开链接
 */
public class AuthLauncher {

    public static void openLink(Context context, String uriString) {
        // A null context or empty link does nothing, and router exceptions are swallowed, so
        // callers get no failure signal.
        if (null == context || TextUtils.isEmpty(uriString)) {
            return;
        }
        try {
            if (uriString.startsWith("mtec")) {
                MtecRouter.getInstance().route(context, Uri.parse(uriString));
            } else {
                FinanceRouter.route(context, Uri.parse(uriString));
            }
        } catch (Exception ignore) {
        }
    }

}
