/*
 * Stands in front of a fragment's web view client while an ad page loads before that fragment
 * exists. With no fragment listener attached, page start, success and error are noted in a state
 * bean and handled by the base class. setWebViewListener then replays the noted states in the
 * order start, success, error, with a null view and a marker URL. The three interception hooks
 * delegate when a listener is set and otherwise answer true. Script support and intent checks
 * always go to WebViewListenerDefaults.
 */
package com.renvozo.mtcpweb.preload.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.mtcpweb.AbsWebViewFragment;
import com.renvozo.mtcpweb.entity.WebListenerPageStateBean;
import com.renvozo.webview.core.CommonWebView;

import app.image.util.WebLog;
import app.image.util.WebPageListener;
import app.webview.callback.WebViewListenerDefaults;

/**
 * 广告首开回调通知的WebViewListener
 */
public class AdvertiseWebViewListener extends WebPageListener {

    private static final String TAG = "AdvertiseWebViewListener";

    /**
     * Starts as a fresh bean; setStateBean can replace it and destroy nulls it, and once it is
     * null nothing is recorded or replayed.
     */
    private WebListenerPageStateBean mStateBean = new WebListenerPageStateBean();
    private AbsWebViewFragment.FragmentWebViewClient mWebViewListener;

    /**
     * After this, page events only reach the base class and no state is kept.
     */
    public void destroy() {
        if (mWebViewListener != null) {
            mWebViewListener = null;
        }

        if (mStateBean != null) {
            mStateBean = null;
        }
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView commonWebView, Uri scriptUri) {
        WebLog.debugWithTag(TAG,
                "onExecuteUnKnownScheme() called with: commonWebView = [" + commonWebView + "], scriptUri = [" + scriptUri + "]");

        if (mWebViewListener != null) {
            return mWebViewListener.onExecuteUnKnownScheme(commonWebView, scriptUri);
        }

        // Same default answer as the download and script hooks when no listener is set.
        return true;
    }

    @Override
    public boolean onInterruptDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mineType, long contentLength) {
        WebLog.debugWithTag(TAG,
                "onInterruptDownloadStart() called with: downloadUrl = [" + downloadUrl + "], " + "userAgent = [" + userAgent + "], " + "contentDisposition = [" + contentDisposition + "], " + "mineType = [" + mineType + "], contentLength = [" + contentLength + "]");

        if (mWebViewListener != null) {
            return mWebViewListener.onInterruptDownloadStart(downloadUrl, userAgent, contentDisposition, mineType, contentLength);
        }
        return true;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView commonWebView, Uri scriptUri) {
        WebLog.debugWithTag(TAG,
                "onInterruptExecuteScript() called with: commonWebView = [" + commonWebView + "], scriptUri = [" + scriptUri + "]");

        if (mWebViewListener != null) {
            return mWebViewListener.onInterruptExecuteScript(commonWebView, scriptUri);
        }
        return true;
    }

    /**
     * 页面执行错误
     */
    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        WebLog.debugWithTag(TAG,
                "onPageError() called with: webView = [" + webView + "], errorCode = [" + errorCode + "], " + "description = [" + description + "], failingUrl = [" + failingUrl + "]");

        // With a listener attached, the bean is not updated and the base class is not called; the
        // listener alone handles the event.
        if (mWebViewListener != null) {
            mWebViewListener.onPageError(webView, errorCode, description, failingUrl);
        } else {
            if (mStateBean != null) {
                mStateBean.setPageError(true);
            }
            super.onPageError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        WebLog.debugWithTag(TAG,
                "onPageStarted() called with: webView = [" + webView + "], url = [" + url + "], bitmap = [" + bitmap + "]");
        if (mWebViewListener != null) {
            mWebViewListener.onPageStarted(webView, url, bitmap);
        } else {
            if (mStateBean != null) {
                mStateBean.setPageStart(true);
            }
            super.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
        WebLog.debugWithTag(TAG,
                "onPageSuccess() called with: webView = [" + webView + "], url = [" + url + "], mWebViewListener = [" + mWebViewListener + "]");
        if (mWebViewListener != null) {
            mWebViewListener.onPageSuccess(webView, url);
        } else {
            if (mStateBean != null) {
                mStateBean.setPageSuccess(true);
            }
            super.onPageSuccess(webView, url);
        }
    }

    /**
     * Must be set before setWebViewListener to decide what is replayed; null turns off recording
     * and replay.
     */
    public void setStateBean(WebListenerPageStateBean stateBean) {
        mStateBean = stateBean;
    }

    public void setWebViewListener(AbsWebViewFragment.FragmentWebViewClient webViewListener) {
        mWebViewListener = webViewListener;
        WebLog.debugWithTag(TAG, "setWebViewListener() called with: mStateBean = [" + mStateBean + "]");
        // Example: start and success arrived early, so the listener gets onPageStarted(null,
        // marker, null) and then onPageSuccess(null, marker). An error replay uses code 0 and a
        // null description. The flags are not cleared, so a second call replays them again.
        if (mStateBean != null && mWebViewListener != null) {
            if (mStateBean.isPageStart()) {
                mWebViewListener.onPageStarted(null, "advertise_first_invalid_callback", null);
            }
            if (mStateBean.isPageSuccess()) {
                mWebViewListener.onPageSuccess(null, "advertise_first_invalid_callback");
            }
            if (mStateBean.isPageError()) {
                mWebViewListener.onPageError(null, 0, null, "advertise_first_invalid_callback");
            }
        }
    }

    @Override
    public boolean isScriptSupport(@NonNull CommonWebView commonWebView, @NonNull Uri uri) {
        // Passes this listener so the shared default can consult it.
        return WebViewListenerDefaults.isScriptSupport(this,commonWebView,uri);
    }

    @Override
    public boolean onInterceptIntent(@NonNull Context context, @Nullable Intent intent, @Nullable String url) {
        return WebViewListenerDefaults.onInterceptIntent(this,context,intent,url);
    }
}
