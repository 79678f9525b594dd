/*
 * Static helpers that turn a URL into an Android intent or start one. Failures are logged and
 * returned as false or null, never thrown.
 */
package app.webview.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.webview.listener.MTAppCommandScriptListener;

import app.webview.callback.WebViewRegistry;
import app.webview.media.WebViewUtils;

public class IntentUtils {

    /**
     * Returns false on any exception, for example ActivityNotFoundException when no app handles
     * the URI.
     */
    public static boolean openUri(Context context, String uri) {
        boolean rtn = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
            rtn = true;
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        return rtn;
    }

    /** 如果是电话或市场链接则进行跳转，跳转成功返回 true */
    public static boolean openIfSupported(Context context, String uri) {
        // Short-circuits, so only tel: and market: links are started, and a null context gives
        // false.
        return context != null && isPhoneOrMarketScheme(uri) && openUri(context, uri);
    }

    public static boolean isPhoneOrMarketScheme(String uri) {
        // The prefix check is case-sensitive, so "TEL:" is not matched.
        return !TextUtils.isEmpty(uri) && (uri.startsWith("tel:") || uri.startsWith("market:"));
    }

    @Nullable
    public static Intent buildViewIntent(@NonNull String uri) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
            return null;
        }
        return intent;
    }

    @Nullable
    public static Intent resolveIntentUrl(@Nullable Context context, @Nullable String uri) {
        // Only "intent:" URIs are parsed. An intent the listener reports as a GMS intent is
        // returned as parsed. Otherwise only the named package matters: its launch intent is
        // returned, which is null if that package has none. A missing package or a parse error
        // gives null.
        if (context != null && !TextUtils.isEmpty(uri) && uri.startsWith("intent:")) {
            try {
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                MTAppCommandScriptListener listener = WebViewRegistry.INSTANCE.getCommandListener();
                if (intent != null && listener != null && listener.isGmsIntent(intent)) {
                    return intent;
                } else if (intent == null || intent.getPackage() == null) {
                    return null;
                } else {
                    return context.getPackageManager().getLaunchIntentForPackage(
                            intent.getPackage());
                }
            } catch (Exception e) {
                WebViewUtils.logError("CommonWebView", e.toString(), e);
            }
        }
        return null;
    }
}
