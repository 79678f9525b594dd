/*
 * Posts an ActivityTarget wrapping the given activity on the default EventBus and always reports
 * the command handled; a null activity is wrapped as is, and the hooks do nothing.
 */
package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import app.account.login.ActivityTarget;

public class ReloginHandler extends UriHandler {
    @Override // account.webjs.UriHandler
    public void onStart(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public void onFinish(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public boolean handle(Uri uri, Activity activity, CommonWebView commonWebView) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityTarget(activity));
        return true;
    }
}
