package app.account.login;

import android.app.Activity;

import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

/**
 * Has no fields; its only member is a constructor taking an activity, a CommonWebView and two
 * strings.
 */
public class WebViewTarget {

    public WebViewTarget(Activity activity, CommonWebView webView, String source, String extra) {
        new WeakReference<>(activity);
        new WeakReference<>(webView);

    }

}
