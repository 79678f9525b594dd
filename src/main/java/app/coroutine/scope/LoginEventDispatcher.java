/*
 * Keeps one process-wide registry of web views and broadcasts login success or cancellation to
 * them as page events. Views are held weakly, so a collected view drops out even without
 * removeObserver. Only views whose current URL passes UrlUtils.isWhiteListUrl receive the script.
 * A CallbackHolder slot is kept alongside for callers to set and read.
 */
package app.coroutine.scope;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.webview.core.CommonWebView;

import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

import java.util.Map;
import java.util.WeakHashMap;

public class LoginEventDispatcher {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	public volatile static LoginEventDispatcher instance;

	public static LoginEventDispatcher getInstance() {
		if (instance == null) {
			synchronized (LoginEventDispatcher.class) {
				if (instance == null) {
					instance = new LoginEventDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the keys matter and the values are null; every change to the map and every walk over it
	 * locks on the map.
	 */
	public final WeakHashMap<CommonWebView, Object> observers = new WeakHashMap<>();
	@Nullable
	public CallbackHolder callbackHolder;

	public void addObserver(CommonWebView webView) {
		if (webView != null) {
			synchronized (observers) {
				observers.put(webView, null);
			}
		}
	}

	@Nullable
	public CallbackHolder getCallbackHolder() {
		return callbackHolder;
	}


	public final boolean isTrustedUrl(CommonWebView view) {
		return !TextUtils.isEmpty(view.getUrl()) && UrlUtils.isWhiteListUrl(view.getUrl());
	}

	public void notifyLoginCanceled() {
		// The unlocked emptiness test is a fast path; it is repeated under the lock before the
		// loop.
		if (observers.isEmpty()) {
			WebViewUtils.logInfo("CommonWebView", "notifyLoginCanceledEvent fail.observers is empty");
			return;
		}
		synchronized (observers) {
			if (observers.isEmpty()) {
				WebViewUtils.logInfo("CommonWebView", "notifyLoginCanceledEvent fail.observers is empty");
				return;
			}

			for (Map.Entry<CommonWebView, Object> entry : observers.entrySet()) {
				CommonWebView webView = entry.getKey();
				if (webView != null && isTrustedUrl(webView)) {
					// Each qualifying view receives the same fixed cancel event, with no payload.
					webView.executeJavascript("MTJs.dispatchEvent('meitu-app-login-cancel');");
				}
			}
		}
	}

	public void notifyLoginSuccess(String loginResult) {
		if (observers.isEmpty()) {
			WebViewUtils.logInfo("CommonWebView", "notifyLoginEvent fail.observers is empty");
			return;
		}
		synchronized (observers) {
			if (observers.isEmpty()) {
				WebViewUtils.logInfo("CommonWebView", "notifyLoginEvent fail.observers is empty");
				return;
			}

			for (Map.Entry<CommonWebView, Object> entry : observers.entrySet()) {
				CommonWebView webView = entry.getKey();
				if (webView != null && isTrustedUrl(webView)) {
					// loginResult is concatenated raw into the script as the event's second
					// argument, so it must be a JavaScript expression such as a JSON object.
					webView.executeJavascript("MTJs.dispatchEvent('meitu-app-login-success'," + loginResult + ");");
				}
			}
		}
	}

	public void setCallbackHolder(CallbackHolder callbackHolder) {
		this.callbackHolder = callbackHolder;
	}

	public void removeObserver(CommonWebView webView) {
		synchronized (observers) {
			observers.remove(webView);
		}
	}

}
