/*
 * Holds back the page-finished signal for a preloaded ad page until an immersive settings callback
 * is attached. If the callback is already set when the finish event arrives, it is told at once.
 * Otherwise the view and a flag are stored, and setImmersiveUpdateSettingCallback replays the
 * event with a fixed marker URL instead of the real one. Loss of the render process reports an
 * error to the callback, then detaches and destroys the view.
 */
package com.renvozo.mtcpweb.preload.callback;

import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import app.image.util.WebLog;
import app.coroutine.scope.CommonWebViewClient;

/**
 * 广告首开回调通知的Common WebView Client
 */
public class AdvertiseCommonWebViewClient extends CommonWebViewClient {

    private static final String TAG = "AdvertiseCommonWebViewClient";

    private WebView mWebView;
    /**
     * Set only when finish arrives with no callback attached, and never cleared afterwards.
     */
    private boolean mPageFinish;

    private UpdateWebViewSettingCallback mImmersiveUpdateSettingCallback;

    /**
     * Destroys only a view stored by an early finish; a view that finished after the callback was
     * set is never held here.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mImmersiveUpdateSettingCallback != null) {
            mImmersiveUpdateSettingCallback = null;
        }
    }


    @Override
    public void onMTjsFinished(WebView view, String url) {
        WebLog.debugWithTag(TAG,
                "onMTjsFinished() called with: view = [" + view + "], url = [" + url + "]");
        super.onMTjsFinished(view, url);

        if (mImmersiveUpdateSettingCallback != null) {
            // 页面准备完成
            mImmersiveUpdateSettingCallback.onPageFinished(view, url);
        } else {
            // Keep the view so the later replay can pass it on.
            mPageFinish = true;
            mWebView = view;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WebLog.logInfo("System killed the WebView rendering process");
        if (mImmersiveUpdateSettingCallback != null) {
            mImmersiveUpdateSettingCallback.onPageError();
        }
        //该websView被系统杀死，当前APP没有被杀死, 销毁该WebView对象
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
        }
        // Returning true tells the system the app handled the lost renderer, so the app process
        // keeps running.
        return true;
    }

    public void setImmersiveUpdateSettingCallback(final UpdateWebViewSettingCallback immersiveUpdateSettingCallback) {
        mImmersiveUpdateSettingCallback = immersiveUpdateSettingCallback;
        WebLog.debugWithTag(TAG,
                "setImmersiveUpdateSettingCallback() called with: mPageFinish = [" + mPageFinish + "]");

        // Replay of a finish that arrived before this call; the callback receives the stored view
        // but the marker URL.
        if (mPageFinish) {
            mImmersiveUpdateSettingCallback.onPageFinished(mWebView, "advertise_first_invalid_callback");
        }
    }
}
