/*
 * Static bodies behind the default methods of WebViewListener; each method takes the listener as
 * $this and ignores it.
 */
package app.webview.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;

public final class WebViewListenerDefaults {
	/**
	 * Refuses every scheme by default.
	 */
	public static boolean isScriptSupport(WebViewListener $this, CommonWebView view, Uri uri) {
		return false;
	}

	public static boolean onInterceptIntent(WebViewListener $this, Context context, Intent data, String url) {
		// A null intent is not intercepted. Otherwise the intent is started, and true means it was
		// handled, while any exception from startActivity returns false.
		if (data == null) {
			return false;
		}

		try {
			context.startActivity(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The page lifecycle defaults here and below do nothing.
	 */
	public static void onPageStarted(WebViewListener $this, WebView view, String url, Bitmap favicon) {
	}

	public static void onPageSuccess(WebViewListener $this, WebView view, String url) {
	}

	public static void onPageError(WebViewListener $this, WebView view, int errorCode, String description, String failingUrl) {
	}
}
