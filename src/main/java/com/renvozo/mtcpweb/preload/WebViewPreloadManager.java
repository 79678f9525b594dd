/*
 * Preloads an H5 URL into a hidden SDKWebView and hands that view to a later page, keeping one
 * entry per URL in a map of H5UrlToPreloadWebViewBean. A preload first checks, through
 * WebUrlUtils, that the URL's redirects contain only http, then caches the URL in mH5UrlValidSet
 * so later preloads skip the check. The WebView is attached invisibly to the calling activity and
 * stored with three wrapper clients, into which the fragment's real clients are injected later
 * through the setters. A consumer calls setInitialUrl before getSdkWebView, which detaches the
 * view for the first caller and counts any further callers. clear() uses that count and the used
 * flag to decide when to destroy the entry, and it can start a new preload for the last activity
 * recorded.
 */
package com.renvozo.mtcpweb.preload;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpweb.AbsWebViewFragment;
import com.renvozo.mtcpweb.entity.H5UrlToPreloadWebViewBean;
import com.renvozo.mtcpweb.preload.callback.AdvertiseCommonWebViewClient;
import com.renvozo.mtcpweb.preload.callback.AdvertiseWebChromeClient;
import com.renvozo.mtcpweb.preload.callback.AdvertiseWebViewListener;
import com.renvozo.mtcpweb.preload.callback.RedirectOnlyContainHttpUrlCallback;
import com.renvozo.mtcpweb.preload.callback.UpdateWebViewSettingCallback;
import com.renvozo.mtcpweb.view.SDKWebView;

import app.image.util.WebLog;
import app.image.util.WebUrlUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 预加载H5管理器
 */

public class WebViewPreloadManager {

    private static final String TAG = "WebViewPreloadManager";

    /**
     * 不完善回调
     */
    public static final String FIRST_INVALID_CALLBACK = "advertise_first_invalid_callback";
    private static final WebViewPreloadManager sInstance = new WebViewPreloadManager();
    /**
     * Read only by getSdkWebView; it stays null until setInitialUrl is called.
     */
    private String mInitialUrl;
    /**
     * Keyed by the exact URL string given to preloadH5Url, so clear and the setters must pass the
     * same string to find the entry.
     */
    private volatile Map<String, H5UrlToPreloadWebViewBean> mH5UrlToPreloadWebViewMap = new HashMap<>();
    /** 已校验过重定向只包含http的h5Url集合,作为已经进行过校验的缓存*/
    private Set<String> mH5UrlValidSet = new HashSet<>();

    /**
     * Every lookup is guarded by this check; it is true only when the URL is non-empty and maps to
     * a non-null bean.
     */
    private boolean checkUrlToPreloadWebviewMapValid(String initialWebUrl) {
        return (!TextUtils.isEmpty(initialWebUrl))
                && (mH5UrlToPreloadWebViewMap != null)
                && (mH5UrlToPreloadWebViewMap.containsKey(initialWebUrl))
                && (mH5UrlToPreloadWebViewMap.get(initialWebUrl) != null);
    }

    public static WebViewPreloadManager getInstance() {
        return sInstance;
    }

    /**
     * When an entry already exists, no new WebView is built. Instead, hasPreload is set to whether
     * the current view is already in use, and the activity reference is replaced with the newest
     * caller. For example, if the view is used, hasPreload becomes true and a later clear() will
     * preload again into this activity.
     */
    private boolean hasPreloadWebview(@NonNull String webUrl, Activity activity) {
        boolean hasPreload = false;
        if ((checkUrlToPreloadWebviewMapValid(webUrl))) {
            H5UrlToPreloadWebViewBean h5UrlToPreloadWebViewBean = mH5UrlToPreloadWebViewMap.get(webUrl);
            h5UrlToPreloadWebViewBean.setHasPreload(h5UrlToPreloadWebViewBean.isCurWebViewIsUsed());
            h5UrlToPreloadWebViewBean.setActivityWeakRef(new WeakReference<>(activity));
            hasPreload = true;
            WebLog.debugWithTag(TAG, "has preloaded h5UrlToPreloadWebViewBean.isCurWebViewIsUsed():" + h5UrlToPreloadWebViewBean.isCurWebViewIsUsed());
        }
        return hasPreload;
    }

    private void initWebViewMap(@NonNull String webUrl, SDKWebView sdkWebView,
                                AdvertiseWebChromeClient advertiseWebChromeClient, AdvertiseCommonWebViewClient advertiseCommonWebViewClient,
                                AdvertiseWebViewListener advertiseWebViewListener) {
        WebLog.debugWithTag(TAG, "initWebViewMap() called with: webUrl = [" + webUrl + "]");
        if (mH5UrlToPreloadWebViewMap == null) {
            mH5UrlToPreloadWebViewMap = new HashMap<>();
        }
        H5UrlToPreloadWebViewBean h5UrlToPreloadWebViewBean = new H5UrlToPreloadWebViewBean(sdkWebView, false);
        // The wrapper clients are kept on the bean so the setters below can inject the fragment's
        // clients after the page has started loading.
        h5UrlToPreloadWebViewBean.setAdvertiseWebChromeClient(advertiseWebChromeClient);
        h5UrlToPreloadWebViewBean.setAdvertiseCommonWebViewClient(advertiseCommonWebViewClient);
        h5UrlToPreloadWebViewBean.setAdvertiseWebViewListener(advertiseWebViewListener);
        mH5UrlToPreloadWebViewMap.put(webUrl, h5UrlToPreloadWebViewBean);
    }

    /**
     * 开始预加载sdkWebview
     * @param webUrl 需要预加载的H5链接
     * @param activity 当前的Activity
     */
    private void startPreloadSdkWebView(@NonNull String webUrl, @NonNull Activity activity) {
        WebLog.debugWithTag(TAG, "startPreloadSdkWebView() called with: webUrl = [" + webUrl + "]");
        if (hasPreloadWebview(webUrl, activity)) {
            return;
        }
        try {
            AdvertiseWebChromeClient webChromeClient = new AdvertiseWebChromeClient();
            AdvertiseCommonWebViewClient webViewClient = new AdvertiseCommonWebViewClient();
            AdvertiseWebViewListener webViewListener = new AdvertiseWebViewListener();
            // Created with the application context rather than the activity, so the WebView itself
            // is not bound to the calling activity's context.
            SDKWebView sdkWebView = new SDKWebView(BaseApplication.getApplication());
            sdkWebView.setIsCanSaveImageOnLongPress(true);//预加载时,触发长按页面的事件,是否支持保存图片
            sdkWebView.setWebChromeClient(webChromeClient);
            sdkWebView.setWebViewClient(webViewClient);
            sdkWebView.setCommonWebViewListener(webViewListener);
            // setMixedContentMode exists only from API 21, so older devices keep the default
            // setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sdkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // The entry is registered before loadUrl, so callbacks from the load already find
            // their wrappers in the map.
            initWebViewMap(webUrl, sdkWebView, webChromeClient, webViewClient, webViewListener);
            sdkWebView.loadUrl(webUrl);
            // Added full-size to the activity's content, then hidden with INVISIBLE, which keeps
            // its layout size unlike GONE.
            activity.addContentView(sdkWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sdkWebView.setVisibility(View.INVISIBLE);
            // A view still on the activity when it is destroyed is taken off, so the kept view does
            // not hold the activity; getSdkWebView() still hands it out.
            BaseApplication.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(@NonNull Activity a, Bundle savedInstanceState) { }
                @Override public void onActivityStarted(@NonNull Activity a) { }
                @Override public void onActivityResumed(@NonNull Activity a) { }
                @Override public void onActivityPaused(@NonNull Activity a) { }
                @Override public void onActivityStopped(@NonNull Activity a) { }
                @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) { }

                @Override
                public void onActivityDestroyed(@NonNull Activity destroyed) {
                    // The application delivers this for every activity, so events from other
                    // activities are ignored.
                    if (destroyed != activity) {
                        return;
                    }
                    // Unregisters itself, so each preload's callback handles exactly one
                    // destruction.
                    BaseApplication.getApplication().unregisterActivityLifecycleCallbacks(this);
                    ViewGroup parent = (ViewGroup) sdkWebView.getParent();
                    // Removes the view only while it is still in that activity's content; if
                    // getSdkWebView has already moved it, it is left alone.
                    if (parent != null && parent == destroyed.findViewById(android.R.id.content)) {
                        parent.removeView(sdkWebView);
                    }
                }
            });
        } catch (Throwable t) {
            // Any error during setup is only logged; if it happens after initWebViewMap, the map
            // entry stays in place.
            WebLog.debugWithTag(TAG, "startPreloadSdkWebView() called with: t = [" + t.toString() + "]");
        }
    }

    /**
     * H5使用完后需要清理数据,避免占用过多的内存
     * @param initialWebUrl 最初H5链接,用于建立参数和值的联系
     * @param isH5SelfClear 是否H5自己调用清理
     */
    public void clear(String initialWebUrl, boolean isH5SelfClear) {
        WebLog.debugWithTag(TAG, "clear() called with: webUrl = [" + initialWebUrl + "], isH5SelfClear = [" + isH5SelfClear + "]");
        boolean needClearCache = false;
        if (checkUrlToPreloadWebviewMapValid(initialWebUrl)) {
            // A self-clear from the H5 page decrements the count while it is non-zero and destroys
            // the entry only once it is zero. For example, if two extra getSdkWebView callers
            // raised the count, the first two self-clears decrement and the next one destroys.
            if (isH5SelfClear) {
                if (!mH5UrlToPreloadWebViewMap.get(initialWebUrl).isCountZero()) {
                    mH5UrlToPreloadWebViewMap.get(initialWebUrl).decreaseCount();
                } else {
                    needClearCache = true;
                }
            } else {
                // An outside clear destroys the entry only while the view has not been taken, so a
                // view that is in use survives.
                if (!mH5UrlToPreloadWebViewMap.get(initialWebUrl).isCurWebViewIsUsed()) {
                    needClearCache = true;
                }
            }
        }
        if (needClearCache) {
            // Both values are read before destroy() and remove(), because the entry is gone
            // afterwards.
            boolean needPreloadAgain = mH5UrlToPreloadWebViewMap.get(initialWebUrl).isHasPreload();
            WeakReference<Activity> activityWeakRef = mH5UrlToPreloadWebViewMap.get(initialWebUrl).getActivityWeakRef();
            mH5UrlToPreloadWebViewMap.get(initialWebUrl).destroy();
            mH5UrlToPreloadWebViewMap.remove(initialWebUrl);
            WebLog.debugWithTag(TAG, "clear() called with: end. needPreloadAgain:" + needPreloadAgain);
            if (needPreloadAgain && (activityWeakRef != null)) {
                // Re-preloads through the private overload; if the activity has been collected,
                // get() returns null and that overload returns without doing anything.
                preloadH5Url(initialWebUrl, true, activityWeakRef.get());
            }
        }
    }


    /**
     * 当前H5Url的预加载webview是否已经完成
     * @param initialWebUrl 最初H5链接,用于建立参数和值的联系
     * @return true已经完成 false未完成预加载
     */
    public boolean curWebViewIsPreloaded(String initialWebUrl) {
        boolean webViewIsPreloaded = false;
        if (checkUrlToPreloadWebviewMapValid(initialWebUrl)) {
            // True only when the view has been taken and no extra callers are counted.
            if (mH5UrlToPreloadWebViewMap.get(initialWebUrl).isCurWebViewIsUsed() && mH5UrlToPreloadWebViewMap.get(initialWebUrl).isCountZero()) {
                webViewIsPreloaded = true;
            }
        }
        WebLog.debugWithTag(TAG, "curWebViewIsPreloaded() called with: initialWebUrl = [" + initialWebUrl + "], webViewIsPreloaded = [" + webViewIsPreloaded + "]");
        return webViewIsPreloaded;
    }


    /**
     * 获取已经预加载的webview
     * @return 已加载的webview
     */
    public SDKWebView getSdkWebView() {
        SDKWebView sdkWebView = null;
        // Depends on setInitialUrl having been called for this URL; otherwise it returns null.
        if (checkUrlToPreloadWebviewMapValid(mInitialUrl)) {
            H5UrlToPreloadWebViewBean h5UrlToPreloadWebViewBean = mH5UrlToPreloadWebViewMap.get(mInitialUrl);
            WebLog.debugWithTag(TAG, "getSdkWebView() called h5UrlToPreloadWebViewBean: " + h5UrlToPreloadWebViewBean);
            if ((h5UrlToPreloadWebViewBean != null) && (h5UrlToPreloadWebViewBean.getWebview() != null)) {
                // The first caller receives the view, detached from the preload activity and made
                // visible. Each later caller receives null and raises the count that clear() uses.
                if (!h5UrlToPreloadWebViewBean.isCurWebViewIsUsed()) {
                    h5UrlToPreloadWebViewBean.setCurWebViewIsUsed(true);
                    sdkWebView = h5UrlToPreloadWebViewBean.getWebview();
                    ViewGroup parent = (ViewGroup) sdkWebView.getParent();
                    if (parent != null) {
                        parent.removeView(sdkWebView);
                    }
                    sdkWebView.setVisibility(View.VISIBLE);
                } else {
                    h5UrlToPreloadWebViewBean.increaseCount();
                }
            }
        }
        WebLog.debugWithTag(TAG, "getSdkWebView() called with: mInitialUrl = [" + mInitialUrl + "], sdkWebView = [" + sdkWebView + "]");
        return sdkWebView;
    }

    /**
     * 预加载
     * @param webUrl H5链接
     * @param activity Activity
     */
    public void preloadH5Url(@NonNull String webUrl, Activity activity) {
        WebLog.debugWithTag(TAG, "preloadH5Url() called with: webUrl = [" + webUrl + "]");
        // The public entry passes calledBySelf as false; the flag is only written to the log.
        preloadH5Url(webUrl, false, activity);
    }

    /**
     * 设置沉浸式回调
     * @param initialWebUrl 最初H5链接,用于建立参数和值的联系
     * @param immersiveUpdateSettingCallback 沉浸式回调
     */
    public void setImmersiveCommonWebViewClient(@NonNull UpdateWebViewSettingCallback immersiveUpdateSettingCallback, String initialWebUrl) {
        WebLog.debugWithTag(TAG, "setImmersiveCommonWebViewClient() called with: updateWebViewSettingCallback = [" + immersiveUpdateSettingCallback + "]");
        // Does nothing if no entry exists yet, so it must be called after preloadH5Url has
        // registered the URL.
        if (checkUrlToPreloadWebviewMapValid(initialWebUrl)) {
            AdvertiseCommonWebViewClient advertiseCommonWebViewClient = mH5UrlToPreloadWebViewMap.get(initialWebUrl).getAdvertiseCommonWebViewClient();
            if (advertiseCommonWebViewClient != null) {
                advertiseCommonWebViewClient.setImmersiveUpdateSettingCallback(immersiveUpdateSettingCallback);
            }
        }
    }

    /**
     * 缓存最初H5地址
     * @param h5Url 最初H5链接,用于建立参数和值的联系
     */
    public void setInitialUrl(@NonNull String h5Url) {
        WebLog.debugWithTag(TAG, "setInitialUrl() called with: h5Url = [" + h5Url + "]");
        mInitialUrl = h5Url;
    }

    /**
     * 给预加载的webView设置webClient
     * @param initialWebUrl 最初H5链接,用于建立参数和值的联系
     */
    public void setWebChromeClient(AbsWebViewFragment.FragmentWebChromeClient fragmentWebChromeClient, String initialWebUrl) {
        WebLog.debugWithTag(TAG, "setWebChromeClient() called with: webChromeClient = [" + fragmentWebChromeClient + "], initialWebUrl = [" + initialWebUrl + "]");
        // As with the immersive callback, this only forwards to the stored wrapper and does
        // nothing when no entry exists.
        if (checkUrlToPreloadWebviewMapValid(initialWebUrl)) {
            AdvertiseWebChromeClient advertiseWebChromeClient = mH5UrlToPreloadWebViewMap.get(initialWebUrl).getAdvertiseWebChromeClient();
            if (advertiseWebChromeClient != null) {
                advertiseWebChromeClient.setWebChromeClient(fragmentWebChromeClient);
            }
        }
    }

    /**
     * 设置webLister
     * @param initialWebUrl  H5链接,用于建立参数和值的联系
     */
    public void setWebViewListener(AbsWebViewFragment.FragmentWebViewClient fragmentWebViewClient, String initialWebUrl) {
        WebLog.debugWithTag(TAG, "setWebViewListener() called with: webViewListener = [" + fragmentWebViewClient + "], initialWebUrl = [" + initialWebUrl + "]");
        // Forwards the fragment's client to the stored listener wrapper; without an entry the call
        // is ignored.
        if (checkUrlToPreloadWebviewMapValid(initialWebUrl)) {
            AdvertiseWebViewListener advertiseWebViewListener = mH5UrlToPreloadWebViewMap.get(initialWebUrl).getAdvertiseWebViewListener();
            if (advertiseWebViewListener != null) {
                advertiseWebViewListener.setWebViewListener(fragmentWebViewClient);
            }
        }
    }

    private void preloadH5Url(@NonNull String webUrl, boolean calledBySelf, Activity activity) {
        WebLog.debugWithTag(TAG,
                "preloadH5Url() called with: webUrl = [" + webUrl + "], calledByZSelf = [" + calledBySelf + "], activity = [" + activity + "]");
        // With no activity there is nowhere to attach the WebView, and this also stops the
        // re-preload from clear() once its weak reference is empty.
        if (activity == null) {
            return;
        }
        // URLs that have already passed the redirect check skip straight to the preload.
        if ((mH5UrlValidSet != null) && (mH5UrlValidSet.contains(webUrl))) {
            WebLog.debugWithTag(TAG, "mH5UrlValidSet.contains(webUrl)");
            startPreloadSdkWebView(webUrl, activity);
        } else {
            WebUrlUtils.checkRedirectOnlyContainHttp(webUrl, new RedirectOnlyContainHttpUrlCallback() {
                @Override
                public void urlCheckResult(boolean onlyContainHttp) {
                    WebLog.debugWithTag(TAG, "urlCheckResult() called with: onlyContainHttp = [" + onlyContainHttp + "]");
                    // On a failed check nothing is preloaded and the URL is not cached, so the
                    // next call runs the check again.
                    if (onlyContainHttp) {
                        // Entries are only ever added, so a URL that passes once is never checked
                        // again.
                        mH5UrlValidSet.add(webUrl);
                        startPreloadSdkWebView(webUrl, activity);
                    }
                }
            });
        }
    }
}
