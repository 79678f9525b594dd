package com.renvozo.schemetransfer;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.lib.scheme.SchemeHandler;
import app.lib.scheme.SchemeRouter;
import app.lib.scheme.intercept.SchemeInterceptor;

public class SchemeTransferActivity extends FragmentActivity {

    public boolean handleScheme(Uri mOriginUri) {
        String host = mOriginUri.getHost();
        SchemeHandler handler = SchemeRouter.getInstance().findHandler(host);
        if (handler != null) {
            return handler.handle(true, this, new SchemeEntity(mOriginUri));
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Uri mOriginUri = getIntent().getData();
        SchemeInterceptor interceptor = SchemeRouter.getInstance().getInterceptor();
        if (interceptor != null && interceptor.intercept(mOriginUri)) {
            finish();
            return;
        }
        if (mOriginUri == null || !handleScheme(mOriginUri)) {
            finish();
        }
    }

}
