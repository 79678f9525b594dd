package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.MeltaZaWebViewTransActivity;
import com.renvozo.webview.core.CommonWebView;

import app.account.login.EmptyMarker;

public class FinishTransHandler extends UriHandler {
    @Override // account.webjs.UriHandler
    public void onStart(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public void onFinish(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public boolean handle(Uri uri, Activity activity, CommonWebView commonWebView) {
        // Only MeltaZaWebViewTransActivity is acted on, and EmptyMarkerA is passed on after
        // showOnUiThread. Any other activity, or null, is ignored, yet true is still returned.
        if (activity instanceof MeltaZaWebViewTransActivity) {
            ((MeltaZaWebViewTransActivity) activity).showOnUiThread();
            org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyMarker());
        }
        return true;
    }
}
