package app.lib.scheme.intercept;

import android.net.Uri;

/**
 * Sees an incoming deep link before the router's handlers do.
 */
public interface SchemeInterceptor {

    /**
     * @return true when the link was consumed and no handler should see it
     */
    boolean intercept(Uri uri);
}
