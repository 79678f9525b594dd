/*
 * Contract through which a CommonWebView hands app-level work to its host: navigation, intents,
 * permissions, media picking, sharing, dialogs, toasts, loading, orientation, fetches, toggles and
 * events. Each default method forwards to the static method of the same name in WebViewProtocolKt,
 * passing this as the first argument. Most of those defaults do nothing or return false or null,
 * so a host that needs the behaviour must override them. Methods without a default, such as
 * showShareDialog, fetchWithParams, fetchWithConfig, requestPermission and notifyEvent, must
 * always be implemented.
 */
package app.webview.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.fragment.RequestPermissionDialogFragment;
import com.renvozo.webview.protocol.ChooseImageParams;
import com.renvozo.webview.protocol.DialogProtocol;
import com.renvozo.webview.protocol.LoadingProtocol;
import com.renvozo.webview.protocol.ToastProtocol;

import app.webview.js.RequestConfig;
import app.webview.js.ToggleConfig;
import app.webview.permission.WebViewPermissionBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView 各种情况触发，交给App处理
 * The default methods answer as WebViewProtocolKt does.
 */
public interface WebViewProtocol {

	/**
	 * 打开应用内的WebView
	 *
	 * @param url WebLink
	 */
	default void openWebPage(Activity activity, CommonWebView webView, String url) { WebViewProtocolKt.openWebPage(this, activity, webView, url); }

	/**
	 * 关闭应用内WebView
	 */
	default void exitPage(Activity activity) { WebViewProtocolKt.exitPage(this, activity); }

	/**
	 * 打开 Intent
	 */
	default boolean openIntent(Context context, Intent intent) { return WebViewProtocolKt.openIntent(this, context, intent); }

	/**
	 * 请求权限
	 * @param permissions 权限列表
	 * @param callback 权限申请回调
	 */
	default void requestPermissions(FragmentActivity activity, List<WebViewPermissionBean> permissions, RequestPermissionDialogFragment.PermissionCallback callback) { WebViewProtocolKt.requestPermissions(this, activity, permissions, callback); }

	/**
	 * 注入js
	 *
	 * @param scriptTxt js文本
	 */
	default void injectScript(Context context, WebView webView, String scriptTxt) { WebViewProtocolKt.injectScript(this, context, webView, scriptTxt); }

	/**
	 * 选择图片或视频
	 */
	default void chooseImage(@NonNull FragmentActivity activity, @NonNull CommonWebView webView, @NonNull ChooseImageParams params, @NonNull Function2<Intent, Uri, Unit> callback) { WebViewProtocolKt.chooseImage(this, activity, webView, params, callback); }

	/**
	 * 选择多张图片
	 */
	default void chooseMultipleImages(@NonNull FragmentActivity activity, @NonNull CommonWebView webView,
	                          @NonNull ChooseImageParams params, @NonNull Function2<Intent, List<Uri>, Unit> callback) { WebViewProtocolKt.chooseMultipleImages(this, activity, webView, params, callback); }

	/**
	 * 分享
	 */
	void showShareDialog(Context context, String scriptTxt, String title, String desc, String imageUrl, WebViewProtocol.ResultCallback callback);

	/**
	 * 显示弹窗
	 */
	default boolean showDialog(DialogProtocol.DialogData dialogData, WebViewProtocol.ChooseCallback dialogEvent) { return WebViewProtocolKt.showDialog(this, dialogData, dialogEvent); }

	/**
	 * 显示提示
	 */
	default boolean showToast(ToastProtocol.ToastData toastData) { return WebViewProtocolKt.showToast(this, toastData); }

	/**
	 * 获取自定义HTTPHeader
	 */
	default Map<String, String> getCustomHeaders() { return WebViewProtocolKt.getCustomHeaders(this); }

	/**
	 * 显示加载框
	 *
	 * @param loadingData 加载框参数
	 */
	default boolean showLoading(LoadingProtocol.LoadingData loadingData) { return WebViewProtocolKt.showLoading(this, loadingData); }

	/**
	 * 设置横竖屏
	 */
	default void setOrientation(int orientation) { WebViewProtocolKt.setOrientation(this, orientation); }

	/**
	 * 设置全屏
	 */
	default void setFullScreen(boolean isFullScreen) { WebViewProtocolKt.setFullScreen(this, isFullScreen); }

	/**
	 * The default returns null, so no bridge object is supplied unless a host overrides this
	 * method.
	 */
	default Object getJsBridge() { return WebViewProtocolKt.getJsBridge(this); }

	/**
	 * 关闭进度提示框
	 */
	default void dismissProgress() { WebViewProtocolKt.dismissProgress(this); }

	/**
	 * 关闭所有弹框
	 */
	default void dismissAllDialogs() { WebViewProtocolKt.dismissAllDialogs(this); }

	/**
	 * 加载 url 完成
	 */
	default void onPageFinished(WebView webView, String url) { WebViewProtocolKt.onPageFinished(this, webView, url); }

	/**
	 * Fetch 方法获取远程数据
	 * @param url 请求地址
	 * @param header 请求头
	 * @param params 请求参数
	 * @param config 配置
	 */
	String fetchWithParams(Context context, String url, HashMap<String, String> header, HashMap<String, String> params, RequestConfig config);

	/**
	 * Fetch 方法获取远程数据
	 * @param params 请求参数
	 * @param config 配置
	 */
	String fetchWithConfig(Context context,String domain, HashMap<String, String> params, RequestConfig config);

	/**
	 * 打开对应页面
	 * @param url 页面地址
	 * @param params 查询参数
	 */
	void openWithParams(Context context, String url, HashMap<String, String> params);

	/**
	 * 设置页面loading
	 */
	void setLoadingEnabled(Context context, boolean loading);

	/**
	 * 设置状态栏的显示和隐藏
	 */
	void setStatusBarVisible(Context context, boolean visible);

	/**
	 * 申请权限
	 * @param scope 权限范围
	 * @param desc 权限描述
	 */
	void requestPermission(Context context, String scope, String desc, WebViewProtocol.PermissionCallback permissionCallback);

	/**
	 * 校验应用是否安装
	 */
	boolean isAppInstalled(Context context, String name);

	/**
	 * 通知事件
	 */
	void notifyEvent(Context context, String eventName, String eventData, int flag, ResultCallback callback);

	/**
	 * 校验Scheme是否可执行
	 */
	boolean isSchemeSupported(Context context, String name);

	/**
	 * Has no default body, so every implementation must handle the enabled flag, key, value and
	 * ToggleConfig itself.
	 */
	void onToggle(Context context, boolean enabled, String key, String value, ToggleConfig config);

	/**
	 * Both this default and clearData's default are empty, so nothing is released or cleared
	 * unless the host overrides them.
	 */
	default void releaseResources() { WebViewProtocolKt.releaseResources(this); }

	default void clearData() { WebViewProtocolKt.clearData(this); }

	/**
	 * Declares no methods; it only types the callback argument of showShareDialog and notifyEvent.
	 */
	interface ResultCallback {}

	/**
	 * Receives the dialog data and whether it was confirmed. The default showDialog returns false
	 * without ever calling it.
	 */
	interface ChooseCallback {
		void sendDialogResult(DialogProtocol.DialogData modal, boolean isConfirm);
	}

	/**
	 * Passed to requestPermission, which has no default, so when onSuccess or onDenied is called
	 * depends entirely on the implementation.
	 */
	interface PermissionCallback {
		/**
		 * 同意授权
		 */
		void onSuccess();

		/**
		 * 拒绝授权
		 */
		void onDenied();
	}

}
