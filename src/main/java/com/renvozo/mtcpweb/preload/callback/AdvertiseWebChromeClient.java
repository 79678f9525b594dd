/*
 * Passes a preloaded ad page's chrome events (progress, title, full-screen requests) to a
 * fragment's chrome client once one is attached. Unlike the listener, nothing is buffered:
 * progress and full-screen events that arrive before setWebChromeClient are dropped, and titles
 * fall back to the base class.
 */
package com.renvozo.mtcpweb.preload.callback;

import android.webkit.WebView;

import com.renvozo.mtcpweb.AbsWebViewFragment;

import app.image.util.WebLog;
import app.coroutine.scope.CommonWebChromeClient;

/**
 * 广告首开回调通知的Common WebChrome Client
 */
public class AdvertiseWebChromeClient extends CommonWebChromeClient {

    private static final String TAG = "AdvertiseWebChromeClient";

    private AbsWebViewFragment.FragmentWebChromeClient mWebChromeClient;

    public void destroy() {
        if (mWebChromeClient != null) {
            mWebChromeClient = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebLog.debugWithTag(TAG,
                "onProgressChanged() called with: view = [" + view + "], newProgress = [" + newProgress + "]");
        // No client yet means this progress update is lost; it is not kept for later.
        if (mWebChromeClient != null) {
            mWebChromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(final WebView webView, final String s) {
        WebLog.debugWithTag(TAG, "onReceivedTitle() called with: webView = [" + webView + "], s = [" + s + "]");
        if (mWebChromeClient != null) {
            mWebChromeClient.onReceivedTitle(webView, s);
        } else {
            // Only titles get a base-class fallback when no fragment client is set.
            super.onReceivedTitle(webView, s);
        }
    }

    @Override
    public void onWebViewRequestFullScreen(boolean currentNeedFullScreen) {
        WebLog.debugWithTag(TAG,
                "onWebViewRequestFullScreen() called with: currentNeedFullScreen = [" + currentNeedFullScreen + "]");
        if (mWebChromeClient != null) {
            mWebChromeClient.onWebViewRequestFullScreen(currentNeedFullScreen);
        }
    }

    /**
     * May be called at any time; passing null sends titles back to base handling and drops the
     * other events again.
     */
    public void setWebChromeClient(AbsWebViewFragment.FragmentWebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

}
