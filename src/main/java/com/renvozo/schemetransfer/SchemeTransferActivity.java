/*
 * Dispatches the uri this activity was opened with. A global interceptor from MtecRouter gets the
 * first chance, then a handler chosen by the uri's host. The activity finishes whenever nothing
 * consumes the uri, and stays open only when the host handler returns true.
 */
package com.renvozo.schemetransfer;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.lib.scheme.intercept.SchemeInterceptor;
import app.scheme.MtecRouter;

public class SchemeTransferActivity extends FragmentActivity {

    public boolean handleScheme(Uri mOriginUri) {
        String host = mOriginUri.getHost();
        // The host lookup needs a non-null uri; onResume checks for null before calling this
        // method.
        app.scheme.SchemeInterceptor handler = MtecRouter.getInstance().findHandler(host);
        if (handler != null) {
            return handler.intercept(true, this, new SchemeEntity(mOriginUri));
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Uri mOriginUri = getIntent().getData();
        SchemeInterceptor interceptor = MtecRouter.getInstance().getInterceptor();
        // The interceptor receives the uri even when it is null.
        if (interceptor != null && interceptor.intercept(mOriginUri)) {
            finish();
            return;
        }
        if (mOriginUri == null || !handleScheme(mOriginUri)) {
            finish();
        }
    }

}
