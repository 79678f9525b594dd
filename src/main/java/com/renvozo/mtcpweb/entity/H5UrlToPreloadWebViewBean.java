/*
 * Holds one preloaded SDKWebView with its chrome client, web client and listener. It also keeps
 * flags for whether a screen has taken it and whether loading began, plus a request counter. The
 * counter never goes below zero, so isCountZero is true once every increaseCount has been matched.
 * destroy releases the chrome client and the web view and drops the web client and listener
 * references. The activity reference is left as it was.
 */
package com.renvozo.mtcpweb.entity;

import android.app.Activity;

import com.renvozo.mtcpweb.preload.callback.AdvertiseCommonWebViewClient;
import com.renvozo.mtcpweb.preload.callback.AdvertiseWebChromeClient;
import com.renvozo.mtcpweb.preload.callback.AdvertiseWebViewListener;
import com.renvozo.mtcpweb.view.SDKWebView;

import java.lang.ref.WeakReference;

/**
 * A page loaded ahead of its screen: the web view with its clients, whether a screen took it,
 * and how often it was asked for while taken.
 */
public class H5UrlToPreloadWebViewBean {

    private final SDKWebView webview;
    private boolean curWebViewIsUsed;
    private boolean hasPreload;
    private int requestCount;
    /**
     * Weak, so the bean does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityWeakRef;
    private AdvertiseWebChromeClient advertiseWebChromeClient;
    private AdvertiseCommonWebViewClient advertiseCommonWebViewClient;
    private AdvertiseWebViewListener advertiseWebViewListener;

    public H5UrlToPreloadWebViewBean(SDKWebView webview, boolean curWebViewIsUsed) {
        this.webview = webview;
        this.curWebViewIsUsed = curWebViewIsUsed;
    }

    public SDKWebView getWebview() {
        return webview;
    }

    public boolean isCurWebViewIsUsed() {
        return curWebViewIsUsed;
    }

    public void setCurWebViewIsUsed(boolean curWebViewIsUsed) {
        this.curWebViewIsUsed = curWebViewIsUsed;
    }

    public void setHasPreload(boolean hasPreload) {
        this.hasPreload = hasPreload;
    }

    public void increaseCount() {
        requestCount++;
    }

    public void decreaseCount() {
        // An unmatched decrease is ignored; for example, one increase followed by two decreases
        // leaves 0.
        if (requestCount > 0) {
            requestCount--;
        }
    }

    public boolean isCountZero() {
        return requestCount == 0;
    }

    public boolean isHasPreload() {
        return hasPreload;
    }

    public WeakReference<Activity> getActivityWeakRef() {
        return activityWeakRef;
    }

    public AdvertiseWebChromeClient getAdvertiseWebChromeClient() {
        return advertiseWebChromeClient;
    }

    public AdvertiseCommonWebViewClient getAdvertiseCommonWebViewClient() {
        return advertiseCommonWebViewClient;
    }

    public AdvertiseWebViewListener getAdvertiseWebViewListener() {
        return advertiseWebViewListener;
    }

    /** Releases the web view and its clients. */
    public void destroy() {
        // The chrome client is destroyed before the web view, and each only if it is set; the
        // constructor accepts a null web view.
        if (advertiseWebChromeClient != null) {
            advertiseWebChromeClient.destroy();
        }
        if (webview != null) {
            webview.destroy();
        }
        // These two are only dropped, with no call made on them, while the chrome client reference
        // stays set after destroy.
        advertiseCommonWebViewClient = null;
        advertiseWebViewListener = null;
    }

    public void setActivityWeakRef(WeakReference<Activity> activityWeakRef) {
        this.activityWeakRef = activityWeakRef;
    }

    public void setAdvertiseWebChromeClient(AdvertiseWebChromeClient client) {
        this.advertiseWebChromeClient = client;
    }

    public void setAdvertiseCommonWebViewClient(AdvertiseCommonWebViewClient client) {
        this.advertiseCommonWebViewClient = client;
    }

    public void setAdvertiseWebViewListener(AdvertiseWebViewListener listener) {
        this.advertiseWebViewListener = listener;
    }
}
