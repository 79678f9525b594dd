/*
 * Default bodies for the default methods of WebViewProtocol; each static method takes the protocol
 * as $this and ignores it. Only five of them act: openWebPage loads the URL into the given web
 * view, exitPage finishes the activity, and requestPermissions shows a permission dialog.
 * chooseImage and chooseMultipleImages both forward to chooseMultipleImages on the command
 * listener from WebViewRegistry. The rest return false, null or nothing.
 */
package app.webview.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.fragment.RequestPermissionDialogFragment;
import com.renvozo.webview.protocol.ChooseImageParams;
import com.renvozo.webview.protocol.DialogProtocol;
import com.renvozo.webview.protocol.LoadingProtocol;
import com.renvozo.webview.protocol.ToastProtocol;

import app.webview.permission.WebViewPermissionBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Map;

public final class WebViewProtocolKt {
	public static void openWebPage(WebViewProtocol $this, Activity context, CommonWebView commonWebView, String url) {
		// Calls loadUrl without a null check, so a null web view throws here, unlike exitPage,
		// which checks its activity.
		commonWebView.loadUrl(url);
	}

	public static void exitPage(WebViewProtocol $this, Activity context) {
		if (context != null) {
			context.finish();
		}
	}

	public static boolean openIntent(WebViewProtocol $this, Context context, Intent intent) {
		return false;
	}

	/**
	 * 请求权限
	 *
	 * @param permissions 权限列表
	 * @param callback 权限申请回调
	 */
	public static void requestPermissions(
		WebViewProtocol $this,
		FragmentActivity activity,
		List<WebViewPermissionBean> permissions,
		RequestPermissionDialogFragment.PermissionCallback callback
	) {
		// A finishing activity gets no dialog, and this code then never invokes the callback.
		if (!activity.isFinishing()) {
			new RequestPermissionDialogFragment(permissions, callback)
				.showWhenResumed(activity);
		}
	}

	public static void injectScript(WebViewProtocol $this, Context context, WebView webView, String scriptTxt) {
	}

	public static void chooseImage(WebViewProtocol $this, FragmentActivity activity, CommonWebView webView, ChooseImageParams params, Function2<Intent, Uri, Unit> callback) {
		// Reuses the multiple-image picker and passes on only the first URI, or null when the list
		// is null or empty.
		WebViewRegistry.INSTANCE.getCommandListener().chooseMultipleImages(activity, webView, params,
			(intent, uris) -> callback.invoke(intent, uris == null || uris.isEmpty() ? null : uris.get(0)));
	}

	public static void chooseMultipleImages(WebViewProtocol $this, FragmentActivity activity, CommonWebView webView, ChooseImageParams params, Function2<Intent, List<Uri>, Unit> callback) {
		// Copies the URIs into a new ArrayList before passing them on; a null list stays null.
		WebViewRegistry.INSTANCE.getCommandListener().chooseMultipleImages(activity, webView, params,
			(intent, uris) -> callback.invoke(intent, uris == null ? null : new java.util.ArrayList<Uri>(uris)));
	}

	public static boolean showToast(WebViewProtocol $this, ToastProtocol.ToastData toastData) {
		return false;
	}

	public static boolean showDialog(WebViewProtocol $this, DialogProtocol.DialogData dialogData, WebViewProtocol.ChooseCallback dialogEvent) {
		return false;
	}

	/**
	 * Null means no custom headers are supplied.
	 */
	public static Map<String, String> getCustomHeaders(WebViewProtocol $this) {
		return null;
	}

	public static boolean showLoading(WebViewProtocol $this, LoadingProtocol.LoadingData loadingData) {
		return false;
	}

	public static void setOrientation(WebViewProtocol $this, int orientation) {
	}

	public static void setFullScreen(WebViewProtocol $this, boolean isFullScreen) {
	}

	/**
	 * @return 默认返回null
	 */
	public static Object getJsBridge(WebViewProtocol $this) {
		return null;
	}

	public static void dismissProgress(WebViewProtocol $this) {
	}

	public static void dismissAllDialogs(WebViewProtocol $this) {
	}

	public static void onPageFinished(WebViewProtocol $this, WebView webView, String url) {
	}

	public static void clearData(WebViewProtocol $this) {
	}

	public static void releaseResources(WebViewProtocol $this) {
	}
}
