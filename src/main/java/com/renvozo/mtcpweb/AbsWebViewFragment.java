/*
 * Hosts a web page inside a fragment and ties it to native navigation, sharing, downloads and
 * permissions. onCreate reads launch options from the "param" argument. onCreateView builds a
 * subclass-supplied view holder, wires the chrome client, page client and a JS bridge, then sends
 * the initial URL through an analysis step that records per-URL flags before loading. The inner
 * clients feed page start, success, error, download and scheme events into shared state: the
 * current URL, analysis results keyed by URL, an ordered list of visited URLs, and JS-registered
 * back and close callbacks. Back and close handling consult that state before going through
 * history or popping the fragment. Web permission requests are answered from a whitelist fetched
 * over HTTP, whose level is cached in a state field.
 */
package com.renvozo.mtcpweb;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.renvozo.mtcpweb.entity.AdvertiseWebModel;
import com.renvozo.mtcpweb.entity.BaseResponseData;
import com.renvozo.mtcpweb.entity.URLBean;
import com.renvozo.mtcpweb.entity.WebViewDownloadModel;
import com.renvozo.mtcpweb.preload.WebViewPreloadManager;
import com.renvozo.mtcpweb.share.SharePlatform;
import com.renvozo.mtcpweb.share.ShareTypePlatform;
import com.renvozo.mtcpweb.share.ShareWebpageParams;
import com.renvozo.webview.core.CommonWebView;

import app.network.NetworkUtils;
import app.scheme.MtecRouter;
import app.webbridge.CommandRouter;
import app.webbridge.WebConfig;
import app.webbridge.WebNavigator;
import app.download.helper.DownloadHelper;
import app.share.ShareDispatcher;
import app.share.ShareManager;
import mtcp.web.callback.ShareCallback;
import app.webview.WebFragmentApi;
import app.jsbridge2.JsExecuteListener;
import app.jsbridge2.WebBridge;
import app.jsbridge.dispatch.JsScripts;
import mtcp.web.share.ShareHandler;
import mtcp.web.share.ShareListener;
import app.image.util.ActivityUtils;
import app.image.util.DeviceUtils2;
import app.image.util.PermissionUtils;
import app.image.util.ProgressDialogHelper;
import app.image.util.SdkLog;
import app.image.util.TimeThrottle;
import app.image.util.ToastUtils;
import app.image.util.WebLog;
import app.image.util.WebPageListener;
import app.image.util.WebUrlUtils;
import app.tip.TopTipController;
import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import android.webkit.CookieManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses supply the view holder through onCreateViewHolder and can override the empty hooks
 * (page start, success and error, download, progress, script pre-handling, preload-aware
 * settings). The fragment is also the click listener for the top bar and refresh views, which it
 * tells apart by view id.
 */
public abstract class AbsWebViewFragment extends Fragment implements View.OnClickListener {

    public static final String   TAG           = "WebviewFragment";
    public static final String   FRAGMENT_TAG = AbsWebViewFragment.class.getName();
    /**
     * Notified at the end of closeWebFragment, after the fragment is popped or the activity is
     * finished.
     */
    private             DismissListener mDismissListener;
    /**
     * Whitelist entries from the last level-0 response; onPermissionRequest reads them while the
     * state is 0.
     */
    private             List<String>    mApiList;
    private             String          mTopBarTitle;
    private             String          mInitialUrl;
    /**
     * URL treated as current, always set through updateUrl. It is the key for analysis lookups,
     * and it stays null until the first requestURL, which is how requestURL tells a first load
     * from a later one.
     */
    private             String          mCurUrl;
    private             WebBridge       mJsBridgeWorker;
    private             ShareHandler    mShareWorker;
    private             TopTipController      mTipWorker;
    private             WebFragmentApi        mWebViewHolder;
    private             FragmentWebChromeClient mWebChromeClient;
    /**
     * When false, requestURL loads directly and skips the analysis step, so no URLBean is recorded
     * for the page.
     */
    private             boolean mIsNeedCheckUrl     = true;
    private             boolean mHasLoadPageSuccess = false;
    private             boolean mIsShowMenu         = true;
    private             boolean mEnableTopBar       = true;
    /**
     * When true, every progress update calls setProgressVisible(true) instead of advancing the
     * bar.
     */
    private             boolean isHideProgressBar   = false;
    private             String  mTrans2H5Data;
    private             WebViewDownloadModel webViewDownloadModel;
    private             AdvertiseWebModel   advertiseWebModel;
    /**
     * 权限请求状态： -1：未请求或请求失败，0：按白名单校验，1：允许，2：拒绝
     */
    private             int     mPermissionRequestState = -1;
    /**
     * Analysis results keyed by the final, possibly redirected URL. Download checks, scheme jumps
     * and top tips read it.
     */
    private HashMap<String, URLBean> mRequestAnalyzeUrlMap = new HashMap<>();
    /**
     * Ordered URLs navigated in this fragment, with no duplicates. Going back trims it, and
     * checkEnableDownload scans it as a fallback.
     */
    private ArrayList<String>        mSequencesUrl         = new ArrayList<>();
    /**
     * Page URL to JS callback name, filled by the listener's showToast and read by checkBackClick,
     * which looks up the WebView's exact current URL.
     */
    private Map<String, String>      mBackEventMap         = new LinkedHashMap<>();
    /**
     * Filled by the listener's updateTitle and read by checkCloseClick with the same exact-URL
     * lookup.
     */
    private Map<String, String>      mCloseEventMap        = new LinkedHashMap<>();
    /**
     * Incremented once per APK download start and passed to onDownload.
     */
    public  int                      downloadCount         = 0;
    /**
     * Set by the chrome client's full-screen callback. While true, onBack returns false at once
     * and checkBackClick skips JS callbacks.
     */
    public  boolean                  mCurrentFullScreen    = false;
    private AnalyzeUrlCallback mAnalyzeUrlCallBackImpl;
    /**
     * Bound to the thread that constructs the fragment. It is handed to the storage permission
     * dialog, and its pending callbacks are removed in onDestroy.
     */
    private Handler            mHandler = new Handler();
    /**
     * Name reported as the "current" identity by injectVersionJs; empty values fall back to the
     * base name.
     */
    public  String hostSdkName;
    public  String hostSdkVersion;
    /**
     * Guard so the identity script runs only once per fragment instance, on the first page
     * success.
     */
    public  boolean isInjectVersionJs = false;

    private static final String KEY_MP_TRANS      = "mp-trans";
    private static final String KEY_MP_COMMON     = "mp-common";
    private static final String KEY_ACCESS_TOKEN  = "Access-Token";
    /**
     * True after a load succeeds or a failure is handled, false while loading.
     * handleRefreshContent reloads only when it is true.
     */
    private              boolean mHasFinished;

    /**
     * Receives callbacks from the WebBridge. Each method that touches the holder, the bridge or
     * the share handler checks it for null first.
     */
    private JsExecuteListener mJsExecuteListener = new JsExecuteListener() {
        @Override
        public void onPopupResult(String title) {
            if (mWebViewHolder != null) {
                mWebViewHolder.setTitleText(title);
            }
        }

        @Override
        public void setBackEnabled(boolean enable) {
            if (mWebViewHolder != null) {
                mWebViewHolder.setEnableState(enable);
            }
        }

        @Override
        public void onCommandResult(String mode) {
        }

        @Override
        public void setTitleBarMode(int tag) {
        }

        @Override
        public void setProgressVisible(boolean show) {
            // The menu can be shown only if the launch parameters allowed it.
            if (mIsShowMenu && mWebViewHolder != null) {
                mWebViewHolder.setMenuVisible(show);
            }
        }

        @Override
        public void closePage() {
            // Goes through onBack, so the throttle, full-screen and history rules apply just as
            // for the back button.
            onBack();
        }

        @Override
        public void showShareDialog(String title, String desc, String url, String imageUrl, boolean immediately, ShareListener listener) {
            // Without a share handler, the request is dropped and the listener is never called.
            if (mShareWorker == null) {
                return;
            }
            ShareWebpageParams shareParams = new ShareWebpageParams(ShareTypePlatform.SHARE_WEBPAGE, SharePlatform.getSharePlatform(0), title, url, imageUrl, desc);
            // The immediately flag selects share mode 0, otherwise mode 2, always with platform
            // index 0.
            if (immediately) {
                mShareWorker.share(0, shareParams, listener);
            } else {
                mShareWorker.share(2, shareParams, listener);
            }
        }

        @Override
        public void saveShareConfig(int modeShareWebpage, String title, String subtitle, String shareUrl, String imageUrl, String trackDelivery) {
            if (mJsBridgeWorker != null) {
                mJsBridgeWorker.shareWebpage(modeShareWebpage, title, subtitle, shareUrl, imageUrl, trackDelivery);
            }
        }

        @Override
        public void onLoginState(boolean start, String title) {
            if (start) {
                ProgressDialogHelper.showProgress(getActivity(), title);
            } else {
                ProgressDialogHelper.dismissProgress();
            }
        }

        @Override
        public void openPage(String title) {
            ToastUtils.showToastText(title);
        }

        @Override
        public void showToast(String key, String value) {
            // The key must equal the page URL as reported by WebView.getUrl for checkBackClick to
            // find the callback. A second call with the same key replaces the earlier value.
            mBackEventMap.put(key, value);
        }

        @Override
        public void updateTitle(String key, String value) {
            // Same keying as the back map; checkCloseClick reads it.
            mCloseEventMap.put(key, value);
        }

        @Override
        public void reloadPage() {
            // Closes the fragment through closeWebFragment.
            closeWebFragment();
        }
    };

    /**
     * Called once, from onCreateView. The result is used at once without a null check, so it must
     * not be null.
     */
    public abstract WebFragmentApi onCreateViewHolder();

    public WebFragmentApi getWebViewHolder() {
        return mWebViewHolder;
    }

    /**
     * Holds the fragment only weakly, so a pending callback does not keep it alive. Carries the
     * requested URL and the reload flag chosen by requestURL.
     */
    public static class AnalyzeUrlCallback {
        public final String                     url;
        public final WeakReference<AbsWebViewFragment> fragmentRef;
        public final boolean                    reload;

        public AnalyzeUrlCallback(AbsWebViewFragment fragment, String url, boolean reload) {
            this.url = url;
            this.reload = reload;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Returns early if the fragment is collected, detached, being removed, or if the bean is
         * null. Otherwise it stamps the bean, applies any redirect, updates menu and tip, stores
         * the bean, records the URL and loads it.
         */
        public void onUrlAnalyzed(URLBean urlBean) {
            AbsWebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (fragment.isDetached() || fragment.isRemoving()) {
                return;
            }

            if (urlBean == null) {
                return;
            }

            // The bean's URL is overwritten with the URL that was requested.
            urlBean.setUrl(url);

            // 支持重定向：有重定向地址时以重定向地址为准
            String bannedRedirect = urlBean.getBanned_redirect();

            boolean shareable = urlBean.isShareable();
            String finalRedirectUrl = url;
            if (!TextUtils.isEmpty(bannedRedirect)) {
                finalRedirectUrl = bannedRedirect;
                fragment.updateUrl(bannedRedirect);
            }

            // The menu appears only if both the launch flag and the bean allow sharing.
            shareable = fragment.mIsShowMenu && shareable;
            if (fragment.mWebViewHolder != null) {
                fragment.mWebViewHolder.setMenuVisible(shareable);
            }

            if (fragment.mTipWorker != null) {
                fragment.mTipWorker.showTip(urlBean);
            }

            // Stored under the final URL, which now equals mCurUrl, so later lookups by mCurUrl
            // find this bean.
            fragment.mRequestAnalyzeUrlMap.put(finalRedirectUrl, urlBean);

            // Keeps the visit list free of duplicates; revisiting a URL leaves its earlier
            // position unchanged.
            if (!fragment.mSequencesUrl.contains(fragment.mCurUrl)) {
                fragment.mSequencesUrl.add(fragment.mCurUrl);
            }

            //重定向处理完成后加载H5
            fragment.loadUrl(reload, fragment.mCurUrl);
        }
    }

    public class FragmentWebChromeClient extends CommonWebChromeClient {

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            // Progress is clamped to at least 10. A raw 3 shows as 10, which matches the 10 that
            // requestURL sets before loading.
            int actualProgress = Math.max(newProgress, 10);
            if (mWebViewHolder != null) {
                // Navigation controls are refreshed on every tick, so back and forward state
                // follows history changes during a load.
                mWebViewHolder.refreshNavigation();
                onProgressChange(actualProgress);
                if (isHideProgressBar) {
                    //当调用APP方法直接将加载条隐藏时
                    mWebViewHolder.setProgressVisible(true);
                    SdkLog.debug(TAG, "isHideProgressBar,actualProgress:" + actualProgress);
                } else {
                    // At 100 the holder gets setProgressVisible(true) instead of setProgress.
                    // handleLoadedSuccess's setProgress(100) also lands here.
                    if (newProgress == 100) {
                        mWebViewHolder.setProgressVisible(true);
                    } else {
                        mWebViewHolder.setProgress(actualProgress);
                    }
                }

            }
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that WebUrlUtils.isH5Url2 flags are ignored, so the existing title stays.
            if (!TextUtils.isEmpty(title) && !WebUrlUtils.isH5Url2(title)) {
                if (mWebViewHolder != null) {
                    mWebViewHolder.setTitleText(title);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results are forwarded to the share manager's login handler only when one is
            // registered.
            ShareCallback temp = ShareManager.getInstance().getLoginHandler();
            if (temp != null) {
                temp.onActivityResult(getActivity(), requestCode, resultCode, data);
            }
        }

        @Override
        public void onWebViewRequestFullScreen(boolean requestFullScreen) {
            // The top bar hides while full screen. onBack and checkBackClick also read this flag.
            mCurrentFullScreen = requestFullScreen;
            if (mWebViewHolder != null) {
                mWebViewHolder.setTopBarVisible(!requestFullScreen);
            }
        }


        /**
         * 根据白名单接口的结果决定是否授予网页请求的权限：
         * -1 时请求白名单接口，1 允许，2 拒绝，0 时当前链接包含白名单中的某一项才允许
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Without an activity, the request falls back to the superclass handler.
            if (getActivity() == null) {
                super.onPermissionRequest(request);
                return;
            }

            // The decision uses the WebView's live URL, not mCurUrl.
            String url = getCommonWebView().getUrl();
            if (mPermissionRequestState == -1) {
                // The state is unknown, so the whitelist is fetched and this request is answered
                // later from the HTTP callback.
                fetchPermissionWhitelist(request, url);
            } else if (mPermissionRequestState == 1) {
                allowPermissionRequest(request, true);
            } else if (mPermissionRequestState == 2) {
                allowPermissionRequest(request, false);
            } else if (mPermissionRequestState == 0) {
                // An empty or missing list denies the request.
                if (mApiList == null || mApiList.size() == 0) {
                    allowPermissionRequest(request, false);
                } else {
                    for (String entry : mApiList) {
                        if (matchesWhitelistEntry(url, entry)) {
                            allowPermissionRequest(request, true);
                            return;
                        }
                    }
                    // If no entry matches, the request goes to the superclass handler.
                    super.onPermissionRequest(request);
                }
            } else {
                super.onPermissionRequest(request);
            }
        }
    }

    public class FragmentWebViewClient extends WebPageListener {

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            // Any non-empty URI counts as jumpable. Returning true tells the WebView the scheme
            // was consumed; false lets it handle the URI.
            URLBean urlBean = mRequestAnalyzeUrlMap.get(mCurUrl);
            if (checkCanJumpOut(urlBean, uri.toString())) {
                // URIs with the mtcommand scheme go to ShareDispatcher first. If it does not
                // handle them, they fall through to jumpActivityByScheme.
                if ("mtcommand".equalsIgnoreCase(uri.getScheme()) && ShareDispatcher.handleUriCommand(getActivity(), webView, uri)) {
                    return true;
                }
                jumpActivityByScheme(getActivity(), uri);
                return true;
            }
            return false;
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
            if (uri == null || TextUtils.isEmpty(mCurUrl)) {
                // With a null URI or before any URL is set, the script is consumed, so nothing is
                // dispatched.
                return true;
            }

            // Dispatch order: the global listener, then the subclass hook, then the bridge with
            // the current page URL. The first one that returns true stops the chain.
            if (WebConfig.webViewListener != null) {
                if (WebConfig.webViewListener.shouldOverrideUrl(webView, uri)) {
                    return true;
                }
            }

            if (onPreExecuteScript(webView, uri)) {
                return true;
            }

            return mJsBridgeWorker != null && mJsBridgeWorker.dispatchCommand(mCurUrl, uri);
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // mCurUrl is first synced to the history's current item and the visit list trimmed to
            // it, so the lookup below uses the page that started the download. getCurrentUrl can
            // return null or an empty string here.
            updateUrl(getCurrentUrl());
            trackToSpecifiedUrl(mCurUrl);

            URLBean urlBean = mRequestAnalyzeUrlMap.get(mCurUrl);
            boolean isApk = DeviceUtils2.isApkFile(url, contentDisposition, mimeType);
            // Runs before the APK check, so its storage permission dialog can also appear for APK
            // downloads.
            boolean shouldInterrupt = !checkEnableDownload(urlBean, url);

            if (SdkLog.enabled) {
                SdkLog.debug(TAG, "onInterruptDownloadStart isApk = " + isApk + ",shouldInterrupt = " + shouldInterrupt);
            }

            // APKs are always intercepted and handed to DownloadHelper, whatever
            // checkEnableDownload returned. Other files are intercepted only when download is not
            // enabled.
            if (isApk) {
                shouldInterrupt = true;
                // 下载应用
                downloadCount++;

                if (SdkLog.enabled) {
                    SdkLog.debug(TAG, "onInterruptDownloadStart isApk ,shouldInterrupt = true,downloadCount = " + downloadCount);
                }

                DownloadHelper.downloadApk(url);

                // 对话框显示
                mWebViewHolder.showDownloadFloat(url, DeviceUtils2.guessFileName(url, contentDisposition, mimeType), getActivity());
                // The hook receives the running count; for example, the second APK in this
                // fragment passes 2.
                onDownload(downloadCount, url);
            }

            return shouldInterrupt;
        }

        @Override
        public void onPageStarted(android.webkit.WebView webView, String url, Bitmap bitmap) {
            WebLog.debugWithTag(TAG, "onPageStarted() called with: webView = [" + webView + "], url = [" + url + "], bitmap = [" + bitmap + "]");
            // For the literal URL "advertise_first_invalid_callback", only the base class callback
            // is skipped; this fragment's state updates and listeners still run.
            if (!"advertise_first_invalid_callback".equals(url)) {
                super.onPageStarted(webView, url, bitmap);
            }
            mHasLoadPageSuccess = false;
            // Marks the page as loading, so a refresh click is ignored until the load ends.
            handleLoadedStart();
            onLoadPageStarted(webView, url, bitmap);
            if (WebConfig.webViewListener != null) {
                WebConfig.webViewListener.onPageStarted(webView, url, bitmap);
            }
        }

        @Override
        public void onPageError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
            WebLog.debugWithTag(TAG, "onPageError() called with: webView = [" + webView + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
            if (!"advertise_first_invalid_callback".equals(failingUrl)) {
                super.onPageError(webView, errorCode, description, failingUrl);
            }
            if (mWebViewHolder != null) {
                // handleLoadedFail below calls setProgressVisible(false) again and clears the
                // title. Its false argument means no refresh view is shown.
                mWebViewHolder.setProgressVisible(false); //加载失败后恢复进度条
            }

            handleLoadedFail(false);
            onLoadPageError(webView, errorCode, description, failingUrl);
            if (WebConfig.webViewListener != null) {
                WebConfig.webViewListener.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageSuccess(android.webkit.WebView webView, String url) {
            WebLog.debugWithTag(TAG, "onPageSuccess() called with: webView = [" + webView + "], url = [" + url + "]");

            if (!"advertise_first_invalid_callback".equals(url)) {
                super.onPageSuccess(webView, url);
            }

            // Only on API 17 does a finished load also run handleGoBack, which re-syncs mCurUrl,
            // the tip and the visit list to the loaded URL.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                handleGoBack(url);
            }
            mHasLoadPageSuccess = true;
            handleLoadedSuccess();
            onLoadPageSuccess(webView, url);
            // Guarded internally, so only the first successful page gets the identity script.
            injectVersionJs();
            if (WebConfig.webViewListener != null) {
                WebConfig.webViewListener.onPageFinished(webView, url);
            }
        }
    }

    /**
     * Hook: returning true consumes the URI before it reaches the JS bridge.
     */
    public boolean onPreExecuteScript(CommonWebView webView, Uri uri) {
        return false;
    }

    public AdvertiseWebModel getAdvertiseWebModel() {
        return advertiseWebModel;
    }

    public void onLoadPageStarted(android.webkit.WebView webView, String url, Bitmap bitmap) {

    }

    public void onLoadPageSuccess(android.webkit.WebView webView, String url) {

    }

    public void onLoadPageError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {

    }

    /**
     * Called after each APK download starts, with the cumulative count for this fragment.
     */
    public void onDownload(int downloadCount, String downLoadUrl) {
    }

    /**
     * Receives the clamped value, always at least 10, and only when a view holder exists.
     */
    public void onProgressChange(int progress) {

    }

    public String getInitialUrl() {
        return mInitialUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The share handler and tip controller are created before the arguments are read, so they
        // exist even when the fragment closes for lack of arguments.
        super.onCreate(savedInstanceState);
        mShareWorker = CommandRouter.createShareHandler(this);
        mTipWorker = new TopTipController();
        // 获取web页面的标题、额外参数
        Bundle arguments = getArguments();
        LaunchWebParams paramWrapper;
        // Without a "param" argument the fragment closes at once. An exception while copying
        // fields is only printed and leaves later fields at their defaults, including a null
        // chrome client, which turns setProgress into a no-op.
        if (arguments != null && (paramWrapper = (LaunchWebParams) arguments.getSerializable("param")) != null) {
            try {
                mTopBarTitle = paramWrapper.title;
                mTrans2H5Data = paramWrapper.transData;
                mIsShowMenu = paramWrapper.showMenu;
                mEnableTopBar = paramWrapper.enableTopBar;
                mIsNeedCheckUrl = paramWrapper.checkUrl;
                advertiseWebModel = paramWrapper.getAdvertiseWebModel();
                if (paramWrapper.getAdvertiseWebModel() != null) {
                    webViewDownloadModel = paramWrapper.getAdvertiseWebModel().getDownloadModel();
                }
                isHideProgressBar = paramWrapper.hidePrograssBar;
                mInitialUrl = paramWrapper.url;
                SdkLog.error("H5URL", mInitialUrl);
                //设置预加载中的原始URL
                WebViewPreloadManager.getInstance().setInitialUrl(mInitialUrl);
                mWebChromeClient = new FragmentWebChromeClient();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            closeWebFragment();
        }
        // Prefetches the whitelist with no request, so only the cached state is updated;
        // allowPermissionRequest ignores the null request.
        fetchPermissionWhitelist(null, "-1");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the holder and WebView are set up before settings, the bridge and
        // loading. If there is no WebView, or the initial URL has no host, the method returns
        // early. The bridge then stays null and nothing loads; for example, about:blank has no
        // host.
        mWebViewHolder = onCreateViewHolder();
        View rootView = mWebViewHolder.inflateView(inflater, container);

        mWebViewHolder.initWebView(this, mWebChromeClient, new CommonWebViewClient(), new FragmentWebViewClient(), true, mInitialUrl);
        mWebViewHolder.setupDownload(this, webViewDownloadModel);
        mWebViewHolder.setTitleText(mTopBarTitle);
        mWebViewHolder.setTopBarVisible(mEnableTopBar);
        mWebViewHolder.setMenuVisible(mIsShowMenu);
        if (mWebViewHolder.getWebView() == null) {
            return rootView;
        }
        updateWebViewSetting(mWebViewHolder.getWebView());
        // The first call may swap the view's context; the second is the subclass hook, told
        // whether the initial URL was preloaded.
        updateWebViewSetting(mWebViewHolder.getWebView(), WebViewPreloadManager.getInstance().curWebViewIsPreloaded(mInitialUrl));
        if (TextUtils.isEmpty(mInitialUrl) || TextUtils.isEmpty(Uri.parse(mInitialUrl).getHost())) {
            return rootView;
        }
        mJsBridgeWorker = new WebBridge(this, mWebViewHolder.getWebView(), CommandRouter.getCommandExecutor());
        mJsBridgeWorker.setJsExecuteListener(mJsExecuteListener);
        mTipWorker.attach(rootView);
        // mCurUrl is still null here, so requestURL treats this as the first load.
        requestURL(mInitialUrl);
        // Third-party cookies are enabled only from API 21 up.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebViewHolder.getWebView(), true);
        }
        return rootView;
    }

    public void updateWebViewSetting(CommonWebView webView, boolean isPreloaded) {

    }

    /**
     * If the WebView's context is the Application, reflection sets View.mContext to the hosting
     * activity. Any failure, such as the field being missing, is printed and ignored.
     */
    public void updateWebViewSetting(CommonWebView webView) {
        try {
            if (webView.getContext() instanceof Application) {
                Field mContext = View.class.getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(webView, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewHolder != null) {
            mWebViewHolder.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebViewHolder != null) {
            mWebViewHolder.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The bridge is paused and released before the superclass teardown and before the WebView
        // is destroyed.
        if (mJsBridgeWorker != null) {
            mJsBridgeWorker.pauseCommands();
            mJsBridgeWorker.release();
        }
        super.onDestroyView();
        if (mWebViewHolder != null) {
            mWebViewHolder.destroyWebView();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending handler callbacks and the JS back and close registrations. The download
        // helper is released through a static call.
        mHandler.removeCallbacksAndMessages(null);
        mBackEventMap.clear();
        mCloseEventMap.clear();
        DownloadHelper.release();
        super.onDestroy();
    }

    /**
     * Fragment has no such callback, so this runs only when the host activity calls it.
     */
    public void onNewIntent(Intent newIntent) {
        if (mJsBridgeWorker != null) {
            mJsBridgeWorker.dispatchNewIntent(newIntent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mWebViewHolder != null) {
            if (hidden) {
                mWebViewHolder.onPause();
            } else {
                mWebViewHolder.onResume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mWebViewHolder != null) {
            if (isVisibleToUser) {
                mWebViewHolder.onResume();
            } else {
                mWebViewHolder.onPause();
            }
        }
    }

    /**
     * Returns true when the back press is handled or swallowed. It returns false while full
     * screen, or when leaving full screen finds no URL, so the caller can proceed. The checks run
     * in order: dead activity, full screen, throttle, holder full-screen back, running bridge
     * command, history, then close.
     */
    public boolean onBack() {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return true;
        }
        // 全屏处理
        if (mCurrentFullScreen) {
            return false;
        }
        // When tryAcquire returns true, the back press is dropped as a repeat.
        if (TimeThrottle.tryAcquire()) {
            WebLog.debugForClass(AbsWebViewFragment.class, "onBack cancel\uff1aisProcessing");
            return true;
        }
        // 全屏播放返回
        if (mWebViewHolder != null && mWebViewHolder.handleFullScreenBack()) {
            CommonWebView WebView = mWebViewHolder.getWebView();
            // The holder left full screen but no page URL is loaded, so the fragment closes and
            // false is returned.
            if (WebView == null || TextUtils.isEmpty(WebView.getUrl())) {
                closeWebFragment();
                return false;
            }
            handleLoadedStart();
            return true;
        }
        // While a bridge command is running, back presses are swallowed.
        if (mJsBridgeWorker != null && mJsBridgeWorker.hasRunningCommand()) {
            return true;
        }

        if (mWebViewHolder != null && mWebViewHolder.canGoBack()) {
            WebLog.debugForClass(AbsWebViewFragment.class, "goBack");
            // Re-syncs mCurUrl, the tip and the visit list to the history's current item, then
            // marks the page as loading.
            handleGoBack(getCurrentUrl());
            handleLoadedStart();
            return true;
        }
        closeWebFragment();
        return true;
    }

    @Override
    public void onClick(View view) {
        // The left button skips the throttle here because onBack applies it. A registered JS back
        // callback takes priority over native back.
        if (view.getId() == R.id.tv_web_top_bar_left_menu) {
            if (checkBackClick()) {
                return;
            }
            onBack();
            return;
        }
        // Every other click shares one throttle, so repeated taps are dropped.
        if (TimeThrottle.tryAcquire()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.tv_web_top_bar_close) {
            if (checkCloseClick()) {
                return;
            }
            closeWebFragment();
        } else if (i == R.id.tv_web_top_bar_right_menu) {
            // The right menu needs a loaded URL, and it passes the holder's title to the bridge.
            if (TextUtils.isEmpty(mCurUrl)) {
                return;
            }
            if (mJsBridgeWorker != null && mWebViewHolder != null) {
                mJsBridgeWorker.handleOpenUrl(mWebViewHolder.getTitle());
            }
        } else if (i == R.id.rl_web_click_refresh) {
            handleRefreshContent();
        }
    }

    /**
     * Reloads only after a load has finished or failed, so refresh taps during a load are ignored.
     * It re-runs the full request path for mCurUrl.
     */
    public void handleRefreshContent() {
        if (mHasFinished) {
            requestURL(mCurUrl);
        }
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    /**
     * reload is true only when mCurUrl was null, that is on the first call from onCreateView. A
     * later refresh passes false, so loadUrl always loads. The initial 10% progress is skipped
     * only for a first load of a preloaded URL.
     */
    private void requestURL(final String url) {
        String tempUrl = mCurUrl;
        updateUrl(url);
        boolean reload = tempUrl == null;
        //是否已经预加载
        if (reload && WebViewPreloadManager.getInstance().curWebViewIsPreloaded(mInitialUrl)) {
        } else {
            setProgress(10);
        }

        // With no network, the failure state is shown with the refresh view, and nothing is
        // analyzed or loaded.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            handleLoadedFail(true);
            return;
        }

        if (!mIsNeedCheckUrl) {
            loadUrl(reload, mCurUrl);
            return;
        }
        // The bean is built locally with shareable and downloadable both true, and it is analyzed
        // at once on this thread.
        URLBean result = new URLBean();
        result.setUrl(url);
        result.setShareable(true);
        result.setDownloadable(true);
        mAnalyzeUrlCallBackImpl = new AnalyzeUrlCallback(this, url, reload);
        mAnalyzeUrlCallBackImpl.onUrlAnalyzed(result);
    }

    /**
     * The mCurUrl parameter shadows the field. Loading is skipped only when reload is true and the
     * initial URL is reported preloaded; then only a log line is written. Nothing happens once the
     * context's activity is gone.
     */
    private void loadUrl(boolean reload, String mCurUrl) {
        if (!ActivityUtils.isActivityAlive(getContext())) {
            return;
        }
        if (!reload || !WebViewPreloadManager.getInstance().curWebViewIsPreloaded(mInitialUrl)) {
            if (mWebViewHolder != null) {
                mWebViewHolder.loadUrl(mCurUrl, null);
            }
        } else {
            WebLog.debugWithTag(TAG, "loadUrl: \u62e6\u622a");
        }
    }

    public void updateUrl(String url) {
        mCurUrl = url;
        if (mWebViewHolder != null) {
            // The source label shows the URL after encodeInvalidPercent, while mCurUrl keeps the
            // raw string.
            mWebViewHolder.setSourceText(WebUrlUtils.encodeInvalidPercent(url));
        }
    }

    /**
     * Returns the history's current item URL. It returns null when there is no WebView or no
     * current item, and an empty string if anything throws, such as when the holder is null.
     */
    private String getCurrentUrl() {
        try {
            String currentUrl = "";
            CommonWebView WebView = mWebViewHolder.getWebView();
            if (WebView != null) {
                WebBackForwardList history = WebView.copyBackForwardList();
                if (history != null && history.getCurrentItem() != null) {
                    currentUrl = history.getCurrentItem().getUrl();
                    return currentUrl;
                }

            }
            return null;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Only URL emptiness decides; the bean argument is not consulted.
     */
    private boolean checkCanJumpOut(URLBean urlBean, String url) {
        return !TextUtils.isEmpty(url);
    }


    /**
     * URIs that WebUrlUtils.isMtecUri accepts go to MtecRouter; all others go through
     * jumpOtherAppIntercept. Any exception shows an illegal-URL toast, and the toast call is
     * guarded too.
     */
    public void jumpActivityByScheme(@NonNull Context activity, @NonNull Uri URI) {
        if (URI == null || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        try {
            if (WebUrlUtils.isMtecUri(URI)) {
                MtecRouter.getInstance().route(activity, URI);
            } else {
                jumpOtherAppIntercept(activity, URI);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ToastUtils.showToastResId(R.string.web_illegal_url);
            } catch (Throwable ignore) {
            }
        }
    }

    public void jumpOtherAppIntercept(@NonNull Context activity, @NonNull Uri URI) {
        // Tried in order: WebNavigator's scheme handler, then ShareDispatcher, then a plain
        // ACTION_VIEW intent. The first that succeeds stops the chain.
        if (WebNavigator.handleSchemeUri(activity, URI)) {
            return;
        }
        if (ShareDispatcher.canHandleUri(activity, URI)) {
            return;
        }
        WebNavigator.startIntent(activity, new Intent(Intent.ACTION_VIEW, URI));
    }

    /**
     * Removes every entry after the given URL. For example, [A, B, C, D] with B becomes [A, B]. An
     * unknown URL leaves the list unchanged.
     */
    private void trackToSpecifiedUrl(String curUrl) {
        if (mSequencesUrl.size() > 0) {
            int curIndex = mSequencesUrl.indexOf(curUrl);
            if (curIndex > -1) {
                int count = mSequencesUrl.size();
                while (count > curIndex + 1) {
                    mSequencesUrl.remove(count - 1);
                    count = mSequencesUrl.size();
                }
            }
        }
    }

    /**
     * Returns false without an activity, or below Android Q without write permission, in which
     * case it shows the permission dialog. Otherwise it uses the current bean's flag. If that is
     * false, any visited URL with a downloadable bean enables the download; for example, if C is
     * not downloadable but earlier page A is, the result is true.
     */
    private boolean checkEnableDownload(URLBean urlBean, String url) {
        FragmentActivity pageActivity = getActivity();
        if (pageActivity == null) {
            return false;
        }
        //Android Q 及以上使用分区存储，不再申请存储权限
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !PermissionUtils.hasWriteStoragePermission(getActivity())) {
            pageActivity = getActivity();
            if (pageActivity == null) {
                return false;
            }
            PermissionUtils.showStoragePermissionDialog(mHandler, getActivity(), getActivity().getSupportFragmentManager());
            return false;
        }

        boolean enableDownload = false;
        if (urlBean != null) {
            enableDownload = urlBean.isDownloadable();
        } else {
            WebLog.warnForClass(AbsWebViewFragment.class, "onDownloadStart no url analyze result");
        }

        if (enableDownload || mSequencesUrl == null) {
            return enableDownload;
        }
        for (int i = 0; i < mSequencesUrl.size(); i++) {
            String curUrl = mSequencesUrl.get(i);
            URLBean urlBeans = mRequestAnalyzeUrlMap.get(curUrl);
            if (urlBeans != null && urlBeans.isDownloadable()) {
                return true;
            }
        }
        return enableDownload;
    }

    private void handleLoadedSuccess() {
        // Goes through the chrome client, so it follows the same 100% visibility branch as a real
        // progress update.
        setProgress(100);
        if (mWebViewHolder != null) {
            CommonWebView webView = mWebViewHolder.getWebView();
            WebLog.debugWithTag(TAG, "handleLoadedSuccess() called webview: " + webView);
            if (webView != null && !TextUtils.isEmpty(webView.getTitle())) {
                String title = webView.getTitle();
                // The WebView's title replaces the bar title unless isH5Url2 flags it.
                if (!WebUrlUtils.isH5Url2(title)) {
                    WebLog.debugWithTag(TAG, "handleLoadedSuccess() called title: " + title);
                    mWebViewHolder.setTitleText(title);
                }
            }
            mWebViewHolder.refreshNavigation();
        }
        mHasFinished = true;
    }

    private void handleLoadedStart() {
        if (mWebViewHolder != null) {
            mWebViewHolder.onLoadStart();
        }
        mHasFinished = false;
    }

    private void handleLoadedFail(boolean isRefreshAnim) {
        // Does nothing while detached, being removed, or when the activity is dead, so
        // mHasFinished stays false in those cases. The refresh view appears only when
        // isRefreshAnim is true, which the no-network path passes.
        if (!(isDetached() || isRemoving())) {
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                if (mWebViewHolder != null) {
                    mWebViewHolder.setTitleText("");
                    mWebViewHolder.setProgressVisible(false);
                    if (isRefreshAnim) {
                        mWebViewHolder.showRefreshView();
                    }
                }
                mHasFinished = true;
            }
        }
    }

    private void handleGoBack(String curUrl) {
        updateUrl(curUrl);
        if (mTipWorker != null) {
            URLBean urlBean = mRequestAnalyzeUrlMap.get(mCurUrl);
            // The stored bean for the new URL is passed as is, which is null for URLs that were
            // never analyzed.
            mTipWorker.showTip(urlBean);
        }
        trackToSpecifiedUrl(mCurUrl);
    }

    public void setProgress(int newProgress) {
        // Routed through the chrome client so clamping and visibility rules are shared. It does
        // nothing if the chrome client or holder is missing.
        if (mWebChromeClient != null && mWebViewHolder != null) {
            mWebChromeClient.onProgressChanged(mWebViewHolder.getWebView(), newProgress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the holder, then the bridge, then the global listener; the listener
        // gets a null WebView when there is no holder.
        if (mWebViewHolder != null) {
            mWebViewHolder.onActivityResult(requestCode, resultCode, data);
        }
        if (mJsBridgeWorker != null) {
            mJsBridgeWorker.dispatchActivityResult(requestCode, resultCode, data);
        }

        if (WebConfig.webViewListener != null) {
            CommonWebView webView = mWebViewHolder != null ? mWebViewHolder.getWebView() : null;
            WebConfig.webViewListener.onActivityResult(webView, requestCode, resultCode, data);
        }
    }

    /**
     * If the page registered a close callback for its exact current URL, the JS event is fired
     * with the canGoBack state and the click is consumed. Exceptions, such as a null holder,
     * return false so closing goes ahead.
     */
    private boolean checkCloseClick() {
        try {
            CommonWebView WebView = mWebViewHolder.getWebView();
            if (WebView != null) {
                String currentUrl = WebView.getUrl();
                String cb = mCloseEventMap.get(currentUrl);
                if (!TextUtils.isEmpty(cb)) {
                    WebView.loadUrl(JsScripts.buildCanGoBackEvent(cb, WebView.canGoBack()));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void closeWebFragment() {
        FragmentActivity activity = getActivity();
        // With the activity gone or finishing, nothing happens, and the dismiss listener is not
        // notified.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mWebViewHolder != null) {
            mWebViewHolder.hideKeyboard(activity);
        }
        // Pops this fragment if the back stack has entries; otherwise the whole activity finishes.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        } else {
            activity.finish();
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Same lookup as checkBackClick's close counterpart, but against the back map. While full
     * screen it always returns false, so native back handles leaving full screen.
     */
    public boolean checkBackClick() {
        if (mCurrentFullScreen) {
            return false;
        }
        try {
            CommonWebView WebView = mWebViewHolder.getWebView();
            if (WebView != null) {
                String currentUrl = WebView.getUrl();
                String cb = mBackEventMap.get(currentUrl);
                if (!TextUtils.isEmpty(cb)) {
                    WebView.loadUrl(JsScripts.buildCanGoBackEvent(cb, WebView.canGoBack()));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 获取权限白名单
     */
    public void fetchPermissionWhitelist(final PermissionRequest request, final String url) {
        // The endpoint base comes from the "dalvovia.server" system property if set; otherwise the
        // test flag picks one of two fixed URLs. Each call builds a new OkHttpClient.
        String server = System.getProperty("dalvovia.server");
        final String permissionUrl = server != null ? server + "/api/common/face_rtc_white_list.json" : CommonWebView.getIsForTest() ? "https://pre-whitelist.example/api/common/face_rtc_white_list.json" : "https://whitelist.example/api/common/face_rtc_white_list.json";
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request whitelistRequest = builder.url(permissionUrl).build();
        // enqueue runs the callbacks on an OkHttp background thread. The state field is written
        // there while onPermissionRequest reads it on the UI thread. Requests arriving while the
        // state is still -1 each start their own fetch.
        mOkHttpClient.newCall(whitelistRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Network failure denies the request and leaves the state unchanged.
                        allowPermissionRequest(request, false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx response, empty body, parse error, a code other than 100000,
                        // or an unknown level sets the state to -1 and denies, so the next request
                        // fetches again.
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                SdkLog.error("json", json);
                                try {
                                    Gson gson = new Gson();
                                    BaseResponseData responseData = gson.fromJson(json, BaseResponseData.class);
                                    if (responseData.getCode() == 100000) {
                                        int level = responseData.getData().getLevel();
                                        // Level 0 checks the URL against the list, level 1 grants
                                        // every request, and level 2 denies every request. Each
                                        // level is cached for later requests.
                                        switch (level) {
                                            case 0:
                                                mPermissionRequestState = 0;
                                                mApiList = responseData.getData().getList();
                                                if (mApiList != null && mApiList.size() > 0) {
                                                    for (String entry : mApiList) {
                                                        // Matches the URL captured when the fetch started;
                                                        // for the onCreate prefetch this is "-1", which has
                                                        // no host and never matches.
                                                        if (matchesWhitelistEntry(url, entry)) {
                                                            allowPermissionRequest(request, true);
                                                            return;
                                                        }
                                                    }
                                                    allowPermissionRequest(request, false);
                                                } else {
                                                    allowPermissionRequest(request, false);
                                                }
                                                break;
                                            case 1:
                                                mPermissionRequestState = 1;
                                                allowPermissionRequest(request, true);
                                                break;
                                            case 2:
                                                mPermissionRequestState = 2;
                                                allowPermissionRequest(request, false);
                                                break;
                                            default:
                                                mPermissionRequestState = -1;
                                                allowPermissionRequest(request, false);
                                                break;
                                        }
                                    } else {
                                        mPermissionRequestState = -1;
                                        allowPermissionRequest(request, false);
                                    }
                                } catch (Exception e) {
                                    mPermissionRequestState = -1;
                                    allowPermissionRequest(request, false);
                                }
                            } else {
                                response.close();
                                mPermissionRequestState = -1;
                                allowPermissionRequest(request, false);
                            }
                        } else {
                            response.close();
                            mPermissionRequestState = -1;
                            allowPermissionRequest(request, false);
                        }
                    }
                });
    }

    private static boolean matchesWhitelistEntry(String url, String entry) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(entry)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        Uri rule = Uri.parse(entry.contains("://") ? entry : "//" + entry);
        String ruleHost = rule.getHost();
        if (TextUtils.isEmpty(ruleHost)) {
            return false;
        }
        if (rule.getScheme() != null && !rule.getScheme().equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        ruleHost = ruleHost.toLowerCase(Locale.ROOT);
        if (ruleHost.startsWith(".")) {
            ruleHost = ruleHost.substring(1);
        }
        if (!host.equals(ruleHost) && !host.endsWith("." + ruleHost)) {
            return false;
        }
        String rulePath = rule.getPath();
        if (TextUtils.isEmpty(rulePath) || "/".equals(rulePath)) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.startsWith(rulePath);
    }

    /**
     * A null request, as in the prefetch, or a missing activity leaves the request unanswered. The
     * answer is posted to the UI thread because the callers include the OkHttp thread.
     */
    private void allowPermissionRequest(final PermissionRequest request, final boolean isAllow) {
        if (request == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if (isAllow) {
                    String[] resources = request.getResources();
                    SdkLog.error("SZJ123", "---------------------" + new Gson().toJson(resources));
                    //授予权限
                    request.grant(request.getResources());
                } else {
                    //拒绝权限
                    request.deny();
                }

            }
        });
    }

    /**
     * Runs once per instance. It loads a javascript: URL that dispatches the '__mtec_identify__'
     * event through MTJs. The "base" identity is fixed literals; the "current" identity comes from
     * the host fields. For example, a null name with version "2.0" gives current
     * {name:'MTCPUISDK', version:'2.0'}.
     */
    public void injectVersionJs() {
        if (isInjectVersionJs) {
            return;
        }
        isInjectVersionJs = true;

        String hostSdkName = this.hostSdkName;
        String hostSdkVersion = this.hostSdkVersion;

        // Empty host values fall back to the same literals used for the base identity.
        if (TextUtils.isEmpty(hostSdkName)) {
            hostSdkName = "MTCPUISDK";
        }
        if (TextUtils.isEmpty(hostSdkVersion)) {
            hostSdkVersion = "1.9.4";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("MTJs.dispatchEvent('__mtec_identify__', {");
        builder.append("base:{");
        builder.append("name:").append("'").append("MTCPUISDK").append("', ");
        builder.append("version:").append("'").append("1.9.4").append("'");
        builder.append("}, ");
        builder.append("current:{");
        builder.append("name:").append("'").append(hostSdkName).append("', ");
        builder.append("version:").append("'").append(hostSdkVersion).append("'");
        builder.append("}");
        builder.append("});");

        if (mWebViewHolder != null) {
            mWebViewHolder.loadUrl(builder.toString(), null);
        }
    }
}
