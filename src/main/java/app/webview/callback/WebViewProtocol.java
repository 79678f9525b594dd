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
 */
public interface WebViewProtocol {

	/**
	 * 打开应用内的WebView
	 *
	 * @param url WebLink
	 */
	void openWebPage(Activity activity, CommonWebView webView, String url);

	/**
	 * 关闭应用内WebView
	 */
	void exitPage(Activity activity);

	/**
	 * 打开 Intent
	 */
	boolean openIntent(Context context, Intent intent);

	/**
	 * 请求权限
	 * @param permissions 权限列表
	 * @param callback 权限申请回调
	 */
	void requestPermissions(FragmentActivity activity, List<WebViewPermissionBean> permissions, RequestPermissionDialogFragment.PermissionCallback callback);

	/**
	 * 注入js
	 *
	 * @param scriptTxt js文本
	 */
	void injectScript(Context context, WebView webView, String scriptTxt);

	/**
	 * 选择图片或视频
	 */
	void chooseImage(@NonNull FragmentActivity activity, @NonNull CommonWebView webView, @NonNull ChooseImageParams params, @NonNull Function2<Intent, Uri, Unit> callback);

	/**
	 * 选择多张图片
	 */
	void chooseMultipleImages(@NonNull FragmentActivity activity, @NonNull CommonWebView webView,
	                          @NonNull ChooseImageParams params, @NonNull Function2<Intent, List<Uri>, Unit> callback);

	/**
	 * 分享
	 */
	void showShareDialog(Context context, String scriptTxt, String title, String desc, String imageUrl, WebViewProtocol.ResultCallback callback);

	/**
	 * 显示弹窗
	 */
	boolean showDialog(DialogProtocol.DialogData dialogData, WebViewProtocol.ChooseCallback dialogEvent);

	/**
	 * 显示提示
	 */
	boolean showToast(ToastProtocol.ToastData toastData);

	/**
	 * 获取自定义HTTPHeader
	 */
	Map<String, String> getCustomHeaders();

	/**
	 * 显示加载框
	 *
	 * @param loadingData 加载框参数
	 */
	boolean showLoading(LoadingProtocol.LoadingData loadingData);

	/**
	 * 设置横竖屏
	 */
	void setOrientation(int orientation);

	/**
	 * 设置全屏
	 */
	void setFullScreen(boolean isFullScreen);

	Object getJsBridge();

	/**
	 * 关闭进度提示框
	 */
	void dismissProgress();

	/**
	 * 关闭所有弹框
	 */
	void dismissAllDialogs();

	/**
	 * 加载 url 完成
	 */
	void onPageFinished(WebView webView, String url);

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

	void onToggle(Context context, boolean enabled, String key, String value, ToggleConfig config);

	void releaseResources();

	void clearData();

	interface ResultCallback {}

	interface ChooseCallback {
		void sendDialogResult(DialogProtocol.DialogData modal, boolean isConfirm);
	}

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
