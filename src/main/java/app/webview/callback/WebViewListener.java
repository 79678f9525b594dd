/*
 * Listens for CommonWebView events: whether a script scheme is allowed, intent interception,
 * download start, script execution and the page lifecycle. Each default method forwards to the
 * static method of the same name in WebViewListenerDefaults, passing this as the first argument,
 * so an implementer overrides only what it needs. onInterruptDownloadStart,
 * onInterruptExecuteScript, onInterruptInitJavaScript and onExecuteUnKnownScheme have no default
 * and must always be implemented.
 */
package app.webview.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.webview.core.CommonWebView;

/**
 * CommonWebView 的事件监听
 * The default methods answer as WebViewListenerDefaults does.
 */
public interface WebViewListener {

	/**
	 * 是否允许执行该 Scheme 脚本
	 */
	default boolean isScriptSupport(@NonNull CommonWebView webView, @NonNull Uri uri) { return WebViewListenerDefaults.isScriptSupport(this, webView, uri); }

	/**
	 * @param data uri.parseUri()
	 */
	default boolean onInterceptIntent(@NonNull Context context, @Nullable Intent data, @Nullable String url) { return WebViewListenerDefaults.onInterceptIntent(this, context, data, url); }

	/**
	 * 下载开始
	 * @param url  下载资源的地址
	 * @param contentDisposition 用来从信息头中获取文件名
	 * @param mimetype 文件类型
	 * @param size 文件大小
	 */
	boolean onInterruptDownloadStart(String url, String contentDisposition, String mimetype, String userAgent, long size);

	/**
	 * 页面开始加载
	 */
	default void onPageStarted(WebView webView, String url, Bitmap favicon) { WebViewListenerDefaults.onPageStarted(this, webView, url, favicon); }

	/**
	 * 页面加载完毕
	 */
	default void onPageSuccess(WebView webView, String url) { WebViewListenerDefaults.onPageSuccess(this, webView, url); }

	/**
	 * 页面加载失败
	 */
	default void onPageError(WebView view, int errorCode, String description, String failingUrl) { WebViewListenerDefaults.onPageError(this, view, errorCode, description, failingUrl); }

	/**
	 * 当前页面执行Javascript,拦截
	 * @return true代表拦截，false不拦截本次执行
	 */
	boolean onInterruptExecuteScript(CommonWebView commonWebView, Uri uri);

	/**
	 * No default exists for this method, so every implementation supplies its own answer for the
	 * given web view.
	 */
	boolean onInterruptInitJavaScript(CommonWebView commonWebView);

	boolean onExecuteUnKnownScheme(CommonWebView commonWebView, Uri uri);
}
