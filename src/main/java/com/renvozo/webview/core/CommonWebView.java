/*
 * Extends the platform WebView with one fixed setup and a set of page-facing behaviours. Each
 * constructor runs init, which appends to the user agent, applies fixed WebSettings, installs the
 * download listener and the two client objects, and starts the file and storage managers. Page
 * loads go through loadUrl(url, headers), which first merges per-URL parameters into the request
 * headers. A load can also wait for UrlUtils.loadModular to report back through
 * onModularUncompress. Script runs either through evaluateJavascript or as a "javascript:" URL,
 * and results are unwrapped before they reach the caller. Static fields hold settings shared by
 * every instance, while destroy releases this view's resources in a fixed order before the
 * platform teardown.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.R;
import com.renvozo.webview.download.MTWebViewDownloadManager;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.protocol.ShareEntity;

import app.io.StreamUtils;
import app.network.NetworkUtils;
import app.toast.ToastHelper;
import app.coroutine.scope.CommonParamsManager;
import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import app.coroutine.scope.JavascriptExecutor;
import app.coroutine.scope.JsValueCallback;
import app.coroutine.scope.LoginEventDispatcher;
import app.coroutine.scope.ScopedCloseable;
import app.download.DownloadCallback;
import app.download.DownloadHelper;
import app.webview.callback.CallbackMarker;
import app.webview.callback.MiniProgramHandler;
import app.image.util.DeviceUtils2;
import app.webview.callback.PathCallback;
import app.webview.callback.ScriptExecutor;
import app.webview.callback.WebViewListener;
import app.webview.callback.WebViewProtocol;
import app.webview.permission.WebViewPermissionBean;
import app.webview.js.ImageSaver;
import app.webview.js.JavaScriptFactory;
import app.webview.js.ResultData;
import app.webview.js.SchemeUtils;
import app.webview.js.ScriptRegistry;
import app.common.webview.support.core.SystemCoreProvider;
import app.webview.media.FileHelper;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ModularUncompressListener so that UrlUtils.loadModular can report back to this view,
 * which then loads the stored redirect URL once the modular content is ready.
 */
public class CommonWebView extends WebView implements UrlUtils.ModularUncompressListener {

    /**
     * Always holds the client that is actually installed, because the setWebViewClient override
     * assigns it and rebinds it to this view.
     */
    public CommonWebViewClient commonWebViewClient;
    public CommonWebChromeClient commonWebChromeClient;
    /**
     * URL stored by the loadUrlWith... methods and loaded later by loadRedirectUrl, either at once
     * or after modular content reports success.
     */
    public String redirectUrl;
    /**
     * Legacy payload, written only by loadUrlWithExtraData; the newer load methods leave it
     * untouched.
     */
    public String extraData;
    /**
     * Newer payload, written only by loadUrlWithNewExtraDataAndHeaders and the methods that
     * delegate to it; the legacy path leaves it untouched.
     */
    public Object newExtraData;
    public Map<String, String> extraJsInitParams;
    public Map<String, Object> newExtraJsInitParams;
    /**
     * Headers passed to loadUrl by loadRedirectUrl; may be null, as it is after loadUrlSimple.
     */
    public Map<String, String> extraHeaders;

    public interface NavigationListener {
        void onBack();
        void onClose();
    }

    /**
     * Starts true so that the first onResume after creation does not run the resume script; every
     * later onResume runs it.
     */
    public boolean skipNextResumeLoad = true;

    /**
     * While false, startDownload drops any download that WebViewUtils.isApkUrl classifies as an
     * APK.
     */
    public boolean canDownloadApk = false;
    public boolean canSaveImageOnLongPress = false;

    /**
     * Cached host activity, set by setActivity or filled lazily by getActivity and
     * isActivityValid.
     */
    public Activity activity;
    /**
     * Chooses between evaluateJavascript and a "javascript:" URL in executeJavascriptInternal;
     * false by default, so script is loaded as a URL.
     */
    public boolean evaluateJavascriptEnabled;

    /**
     * A negative value means no per-view id is set, and getCurrentSoftId then falls back to the
     * static softId.
     */
    public int currentSoftId = -1;
    public WebViewListener commonWebViewListener;
    public NavigationListener navigationListener;
    /**
     * Used to request runtime permissions and to toggle the loading state during modular
     * unpacking; when null, permission-gated saves and downloads stop silently.
     */
    public WebViewProtocol mtCommandScriptListener;
    public DownloadCallback downloadApkListener;

    public ShareEntity shareEntity;
    public boolean navigatorBack;
    public boolean navigatorClose;

    /**
     * The static fields below are shared by all instances. Those read in init (useSoftLayer,
     * allowPrivacy, basicMode) only affect views constructed after they are set.
     */
    public static boolean writeLog;
    public static String channel;
    public static boolean testMode;
    public static boolean developerMode;
    public static boolean useSoftLayer;
    public static boolean allowPrivacy;
    public PathCallback webPageTimeEventListener;
    public ScriptExecutor webPageLogEventListener;
    public static int softId;
    /**
     * Lazy cache for getTargetSdkVersion; any value of 0 or less makes the next call read it from
     * the application info.
     */
    public static int targetSdkVersion = -1;
    public static ArrayList<String> extraHostWhiteList;
    public static ResultData webH5Config;
    /**
     * Default package-name list that setSupportAppMarketPackageNames can replace in full.
     */
    public static String[] supportAppMarketPackageNames = new String[]{
            "com.xiaomi.market", // 小米
            "com.huawei.appmarket", // 华为
            "com.lenovo.leos.appstore", // 联想
            "com.bbk.appstore", // bbk
            "com.oppo.market", // oppo
            "com.heytap.market",//oppo二代
            "zte.com.market", // 中兴
            "com.meizu.mstore", // 魅族
            "com.sec.android.app.samsungapps", // 三星
            "com.tencent.android.qqdownloader", // 应用宝
            "com.qihoo.appstore", // 360
            "com.baidu.appsearch", //百度
            "com.android.vending", // 谷歌
            "com.wandoujia.phoenix2", // 豌豆荚
            "com.dragon.android.pandaspace", // 91
            "com.hiapk.marketpho", // 安智
            "com.yingyonghui.market", // 应用汇
            "com.tencent.qqpimsecure",//腾讯手机管家
            "com.mappn.gfan",//机锋市场
            "com.pp.assistant",//PP助手
            "cn.goapk.market",//安卓市场
            "com.yulong.android.coolmart",//酷派
            "com.coolapk.market",//酷安
    };
    /**
     * When true, configWebSettings keeps the default cache mode even when no network is available.
     */
    public static boolean basicMode;
    /**
     * One-shot callbacks keyed by request code; onActivityResult removes the entry before calling
     * it, so each callback fires at most once, and a second registration under the same code
     * replaces the first.
     */
    public final HashMap<Integer, ActivityResultCallback> activityResultCallbacks = new HashMap<>();

    /**
     * Runs script that has a result callback when the evaluate path is off; it is cleared in
     * destroy.
     */
    public JavascriptExecutor jsExecutor = new JavascriptExecutor();
    /**
     * Created on demand by getViewScope, then closed and set to null in destroy.
     */
    private ScopedCloseable viewScope;
    public MiniProgramHandler commandScriptHandler;

    /**
     * All three constructors call init after the super constructor, so settings, clients and
     * listeners are in place before the caller gets the view.
     */
    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 是否允许下载apk
     */
    public void setIsCanDownloadApk(boolean canDownloadApk) {
        this.canDownloadApk = canDownloadApk;
    }

    public boolean isCanDownloadApk() {
        return canDownloadApk;
    }

    public void setMTCommandScriptListener(WebViewProtocol listener) {
        this.mtCommandScriptListener = listener;
    }

    public WebViewProtocol getMTCommandScriptListener() {
        return mtCommandScriptListener;
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    public void setDownloadApkListener(DownloadCallback downloadApkListener) {
        this.downloadApkListener = downloadApkListener;
    }

    public DownloadCallback getDownloadApkListener() {
        return downloadApkListener;
    }

    /***
     * 是否允许长按保存图片到相册
     */
    public void setIsCanSaveImageOnLongPress(boolean canSaveImageOnLongPress) {
        this.canSaveImageOnLongPress = canSaveImageOnLongPress;
    }

    /**
     * 在Activity调用onActivityResult时调用此方法，否则WebView会丢失onActivityResult信息
     *
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the chrome client first, then to any callback registered for this request
        // code; both can run for the same result.
        if (commonWebChromeClient != null) {
            WebViewUtils.logDebug("CommonWebView", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
            commonWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        // remove, rather than get, makes the callback one-shot and keeps the map from growing.
        ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isNavigatorBack() {
        return navigatorBack;
    }

    public void setNavigatorBack(boolean navigatorBack) {
        this.navigatorBack = navigatorBack;
    }

    public boolean isNavigatorClose() {
        return navigatorClose;
    }

    public void setNavigatorClose(boolean navigatorClose) {
        this.navigatorClose = navigatorClose;
    }

    public void setCommonWebViewListener(WebViewListener listener) {
        this.commonWebViewListener = listener;
    }

    public WebViewListener getCommonWebViewListener() {
        return commonWebViewListener;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    public NavigationListener getNavigationListener() {
        return navigationListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the cached activity when one is set. Otherwise it takes the context itself if that
     * is an Activity, and then the base context of a ContextWrapper if that base is an Activity.
     * For example, a theme wrapper around an Activity yields the wrapped Activity. A found
     * activity is cached in the field; the result is null when neither check matches.
     */
    public Activity getActivity() {
        if (activity != null) {
            return activity;
        }

        Context currentContext = getContext();
        if (currentContext instanceof Activity) {
            activity = (Activity) currentContext;
        }

        if (currentContext instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) currentContext).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }

        return activity;
    }

    /** 是否使用evaluateJavascript执行js，否则通过loadUrl("javascript:")执行 */
    public void setEvaluateJavascriptEnable(boolean enable) {
        this.evaluateJavascriptEnabled = enable;
    }

    public boolean isEvaluateJavascriptEnabled() {
        return evaluateJavascriptEnabled;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so the dispatcher
        // refers to this view only while it is attached.
        LoginEventDispatcher.getInstance().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoginEventDispatcher.getInstance().removeObserver(this);
    }

    /**
     * Adds one save entry to the context menu, and only when long-press saving is enabled and the
     * hit test reports a plain image or an image inside a link. A failing or null hit test simply
     * leaves the menu unchanged.
     */
    public final void onCreateSaveImageMenu(ContextMenu menu) {
        // 是否允许长按保存图片到相册
        if (!canSaveImageOnLongPress) {
            return;
        }
        HitTestResult hitTestResult;
        try {
            hitTestResult = getHitTestResult();
            if (hitTestResult == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int type = hitTestResult.getType();
        // 长按的是静图
        boolean isOk = type == HitTestResult.IMAGE_TYPE;
        // 长按的是带链接的图片
        isOk = isOk || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        if (isOk) {
            // The listener captures the hit test result taken when the menu was built, so a click
            // saves the image that was long-pressed.
            MenuItem.OnMenuItemClickListener onMenuItemClickListener = (MenuItem item) -> {
                    return onSaveImageMenuClick(hitTestResult, item);
            };
            String zhSaveTitle = getContext().getString(R.string.meitu_webview_pic_save_pop);
            // Group 0 and order 0, with the view's own id as the item id.
            menu.add(0, getId(), 0, zhSaveTitle).setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /**
     * With storage permission granted, saves at once. Otherwise it asks mtCommandScriptListener
     * for the permission and saves in the result callback. It returns true on every path, so the
     * click always counts as handled.
     */
    private boolean onSaveImageMenuClick(HitTestResult hitTestResult, MenuItem item) {
        if (WebViewUtils.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveHitImage(hitTestResult);
        } else {
            Context context = getActivity();
            // Without a FragmentActivity host or a permission listener, the click is consumed and
            // nothing is saved.
            if (!(context instanceof FragmentActivity) || mtCommandScriptListener == null) {
                return true;
            }

            mtCommandScriptListener.requestPermissions((FragmentActivity) context,
                Collections.singletonList(
                    new WebViewPermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getString(R.string.web_view_storage_permission_title),
                        context.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(context)))),
                (permissions, grantResults) -> onSaveImagePermissionResult(hitTestResult, permissions, grantResults)
            );
        }
        return true;
    }

    /**
     * A "data:image" URL is split on "base64,", and only when that gives exactly two parts is the
     * second part handed to ImageSaver. For example, "data:image/png;base64,<payload>" gives
     * ["data:image/png;", "<payload>"]. Any other non-empty URL is downloaded through
     * MTWebViewDownloadManager, and errors are logged rather than thrown.
     */
    public final void saveHitImage(HitTestResult hitTestResult) {
        try {
            String url = hitTestResult.getExtra();
            if (!TextUtils.isEmpty(url)) {
                // 特殊的base64编码图片
                if (url.startsWith("data:image")) {
                    String[] splitHead = url.split("base64,");
                    if (splitHead.length == 2) {
                        ImageSaver.saveToClientWithToast(splitHead[1]);
                    }
                } else {
                    MTWebViewDownloadManager.INSTANCE.downloadFromNetwork(getContext(), url);
                }
            }
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
    }

    private void onSaveImagePermissionResult(HitTestResult hitTestResult, List permissions, int[] grantResults) {
        saveHitImage(hitTestResult);
    }

    public Object getNewExtraData() {
        return newExtraData;
    }

    public Map<String, Object> getNewExtraJsInitParams() {
        return newExtraJsInitParams;
    }


    @Deprecated
    public static void setCookiesGenerator(CallbackMarker callbackMarker) {
    }

    /**
     * Delegates with a fresh empty map, so the merged parameters are not sent anywhere by this
     * call.
     */
    public static void setCookies(String url) {
        WebViewUtils.logDebug("CommonWebView", "setCookies() without header.");
        syncCookies(url, new HashMap<>());
    }

    /**
     * A null map is replaced by a local empty one. The parameters CommonParamsManager returns for
     * this URL are then appended to the headers map, which loadUrl passes on to the platform load.
     */
    public static void syncCookies(String url, Map<String, String> headers) {
        if (null == headers) {
            headers = new HashMap<>();
        }
        Map<String, String> newParams = CommonParamsManager.getInstance().getParams(url);
        CommonParamsManager.getInstance().appendParams(headers, newParams);
    }

    /**
     * The order matters: the user agent is set before the other settings, and both sit in one try
     * so that a settings failure does not stop the download listener and clients from being
     * installed. The caches are started with the application context so they do not hold on to the
     * host activity.
     */
    public final void init() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        try {
            WebSettings settings = getSettings();
            setUserAgent(settings);
            configWebSettings(settings);
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        setupDownloadListener();
        initWebViewClient();
        initChromeClient();
        // The software layer request goes through the setLayerType override below, so it only
        // takes effect when isX5Core returns true.
        if (isUseSoftLayer()) {
            // 使用软件渲染层
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            WebViewUtils.logWarn("CommonWebView", "current web Layer: " + getLayerType());
        }

        FileCacheManager.INSTANCE.init(getContext().getApplicationContext());
        LocalStorageManager.INSTANCE.init(getContext().getApplicationContext());
        WebViewUtils.logWarn("CommonWebView", "current web core: " + getWebCoreDes());
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // Passes the call to the platform only when isX5Core returns true, which this class always
        // does; a subclass returning false makes every layer change a logged no-op.
        if (isX5Core()) {
            super.setLayerType(layerType, paint);
        } else {
            WebViewUtils.logInfo("CommonWebView", "X5 CORE can not call webview.setLayerType(). Ignore this invoke.");
        }
    }

    @Override
    public void setDrawingCacheEnabled(boolean drawingCacheEnabled) {
        // Turning the drawing cache off always reaches the platform, while turning it on does so
        // only when isX5Core returns true.
        if (isX5Core() || !drawingCacheEnabled) {
            super.setDrawingCacheEnabled(drawingCacheEnabled);
        } else {
            WebViewUtils.logInfo("CommonWebView", "X5 CORE can not call webview.setDrawingCacheEnabled(true). Ignore this invoke.");
        }
    }

    /**
     * Returns a constant true here. The value decides the layer and drawing-cache overrides,
     * mixed-content mode, how reload works and whether releaseSystemCoreLeak clears accessibility
     * listeners. Being public and non-final, a subclass can change all of these at once.
     */
    public boolean isX5Core() {
        return true;
    }

    public void configWebSettings(WebSettings webSettings) {
        try {
            // Kept in its own try so that a failure here does not skip the remaining settings.
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception ignored) {
        }
        // 开启插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 是否需要支持放大
        webSettings.setSupportZoom(true);
        // 是否需要显示缩放控制器
        webSettings.setBuiltInZoomControls(true);
        // 是否允许访问系统文件
        webSettings.setAllowFileAccess(true);
        // use wide view port
        webSettings.setUseWideViewPort(true);
        // fit screen
        webSettings.setLoadWithOverviewMode(true);
        // 允许JS打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许数据库存储
        webSettings.setDatabaseEnabled(true);
        // 启用DOM缓存
        webSettings.setDomStorageEnabled(true);
        // Geolocation follows the static allowPrivacy value at construction time.
        webSettings.setGeolocationEnabled(allowPrivacy);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 去掉放大缩小按钮
        webSettings.setDisplayZoomControls(false);
        // A fixed 100 percent text zoom keeps system font scaling from resizing page text.
        webSettings.setTextZoom(100);

        // The network is checked once, at construction. If it is offline and not in basic mode,
        // cached pages are preferred, so earlier content can still show.
        if (!basicMode && !NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (isX5Core()) {//强制开启Https跟Http的交互权限
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 允许无需用户手势播放媒体
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // 禁止file协议跨域访问
        webSettings.setAllowFileAccessFromFileURLs(false);
        // File access stays enabled above, but pages loaded from file URLs cannot reach other file
        // URLs or other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    @NonNull
    public static ResultData getWebH5Config(){
        if (webH5Config == null){
            webH5Config = new ResultData();
        }
        return webH5Config;
    }

    public static void setWebH5Config(ResultData webH5Config) {
        CommonWebView.webH5Config = webH5Config;
    }


    /**
     * Called from init; the override of setWebViewClient binds the client to this view a second
     * time and stores it in the same field.
     */
    public final void initWebViewClient() {
        commonWebViewClient = new CommonWebViewClient();
        commonWebViewClient.setCommonWebView(this);
        setWebViewClient(commonWebViewClient);
    }

    public final void initChromeClient() {
        commonWebChromeClient = new CommonWebChromeClient();
        commonWebChromeClient.setCommonWebView(this);
        setWebChromeClient(commonWebChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only CommonWebViewClient instances are accepted, so the view can always reach its client
        // through the field.
        if (client instanceof CommonWebViewClient) {
            commonWebViewClient = (CommonWebViewClient) client;
            commonWebViewClient.setCommonWebView(this);
            super.setWebViewClient(client);
        } else {
            // null also ends up here, because instanceof is false for null.
            throw new IllegalArgumentException("client must instanceof CommonWebViewClient");
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only CommonWebChromeClient instances are accepted, so onActivityResult can forward to
        // it. Other clients throw.
        if (client instanceof CommonWebChromeClient) {
            commonWebChromeClient = (CommonWebChromeClient) client;
            commonWebChromeClient.setCommonWebView(this);
            super.setWebChromeClient(client);
        } else {
            // null also ends up here, because instanceof is false for null.
            throw new IllegalArgumentException("client must instanceof CommonWebChromeClient");
        }
    }

    @Override
    public void onResume() {
        WebViewUtils.logDebug("CommonWebView", "onResume");
        super.onResume();
        // Consumes the one-time skip; after that, each resume runs the script from
        // JavaScriptFactory whenever it is non-empty.
        if (skipNextResumeLoad) {
            skipNextResumeLoad = false;
        } else {
            String js = JavaScriptFactory.getResumeJs();
            if (!SchemeUtils.isEmpty(js)) {
                executeJavascript(js);

            }
        }
    }


    @Override
    public void onPause() {
        WebViewUtils.logDebug("CommonWebView", "onPause");
        super.onPause();
    }

    @Override
    public void reload() {
        // Does nothing at all while offline. When online and isX5Core is true, a real URL (not
        // empty and not the literal text "null") is loaded again through loadUrl, so the headers
        // are rebuilt; otherwise the platform reload runs.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            String url = getUrl();
            if (isX5Core() && !TextUtils.isEmpty(url) && !"null".equals(url)) {
                loadUrl(url);
            } else {
                super.reload();
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        try {
            WebViewUtils.logDebug("CommonWebView", "loadUrl : " + url);
            // Every single-argument load gets a fresh header map, so per-URL parameters are always
            // merged; failures are logged rather than thrown.
            loadUrl(url, new HashMap<>());
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        try {
            WebViewUtils.logDebug("CommonWebView", "loadUrl : " + url + "\nheaders : " + headers);

            // The parameters have to be merged before the platform load, because the platform only
            // reads the headers at call time.
            syncCookies(url, headers);

            super.loadUrl(url, headers);
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
    }

    /**
     * 直接加载url，不携带额外数据
     *
     * @param url
     */
    public void loadUrlSimple(String url) {
        // Passes null for the extra parameters, which via loadUrlWithNewExtraData also clears
        // newExtraData and extraHeaders and loads the URL directly, since the base URL is null.
        loadUrlWithNewParams(url, null);
    }

    @Deprecated
    public void loadUrlWithExtra(String url, String customBaseUrl, String appName, String extraData, Map<String, String> extraJsInitParams) {
        loadUrlWithExtraData(url, customBaseUrl, appName, extraData, extraJsInitParams, null);
    }

    @Deprecated
    public void loadUrlWithExtraData(String url, String customBaseUrl, String appName, String extraData, Map<String, String> extraJsInitParams, Map<String, String> extraHeaders) {
        // The fields are overwritten even when the URL is empty and nothing is loaded. Only the
        // legacy fields are written; newExtraData and newExtraJsInitParams keep their previous
        // values.
        this.redirectUrl = url;
        this.extraData = extraData;
        this.extraJsInitParams = extraJsInitParams;
        this.extraHeaders = extraHeaders;
        if (!TextUtils.isEmpty(url)) {
            if ((TextUtils.isEmpty(customBaseUrl))) {
                loadRedirectUrl(false);
            } else {
                // A non-empty base URL defers the load: UrlUtils.loadModular reports through
                // onModularUncompress, and status 1004 then calls loadRedirectUrl.
                UrlUtils.loadModular(customBaseUrl, appName, this);
            }
        }
    }

    /**
     * 加载url，并携带newExtraData与newExtraJsInitParams
     */
    public void loadUrlWithNewExtraData(String url, String customBaseUrl, String appName, Object newExtraData, Map<String, Object> newExtraJsInitParams) {
        loadUrlWithNewExtraDataAndHeaders(url, customBaseUrl, appName, newExtraData, newExtraJsInitParams, null);
    }

    /**
     * 加载url，并携带newExtraData、newExtraJsInitParams与额外的请求头
     */
    public void loadUrlWithNewExtraDataAndHeaders(String url, String customBaseUrl, String appName, Object newExtraData, Map<String, Object> newExtraJsInitParams, Map<String, String> extraHeaders) {
        // The fields are overwritten even when the URL is empty and nothing is loaded. Only the
        // newer fields and the headers are written; extraData and extraJsInitParams keep their
        // previous values.
        this.redirectUrl = url;
        this.newExtraData = newExtraData;
        this.newExtraJsInitParams = newExtraJsInitParams;
        this.extraHeaders = extraHeaders;
        if (!TextUtils.isEmpty(url)) {
            if ((TextUtils.isEmpty(customBaseUrl))) {
                loadRedirectUrl(false);
            } else {
                UrlUtils.loadModular(customBaseUrl, appName, this);
            }
        }
    }

    public void loadUrlWithNewParams(String url, Map<String, Object> newExtraJsInitParams) {
        loadUrlWithNewExtraData(url, null,null,null, newExtraJsInitParams);
    }

    @Deprecated
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        loadUrlWithExtra(url, null, null, null, headers);
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public Map<String, String> getExtraJsInitParams() {
        return extraJsInitParams;
    }

    public final void loadRedirectUrl(boolean needClearOldCache) {
        // Loads only when a redirect URL is stored and the host activity is still alive.
        // clearCache(false) drops the cache without deleting disk files before the stored headers
        // are sent.
        if (!TextUtils.isEmpty(redirectUrl) && isActivityValid()) {
            if (needClearOldCache) {
                clearCache(false);
            }
            loadUrl(redirectUrl, extraHeaders);
        }
    }

    @Override
    public void onModularUncompress(int status, boolean noComm) {
        // The callback can arrive on a non-UI thread; isActivityValid also fills the activity
        // field, so the runOnUiThread call below has a non-null activity.
        if (!isActivityValid()) {
            return;
        }
        activity.runOnUiThread(() -> onModularUncompressState(status, noComm));
    }

    private void onModularUncompressState(int status, boolean needClearOldCache) {
        // 1003 turns the loading state on; 1004 loads the stored redirect URL, clearing the cache
        // when the flag says so, and turns loading off; 1005 only turns loading off. Any other
        // status is ignored.
        switch (status) {
            case 1003:
                WebViewUtils.logDebug("CommonWebView", "MODULAR_UNCOMPRESS_ZIPPING");
                if (null != mtCommandScriptListener) {
                    mtCommandScriptListener.setLoadingEnabled(getContext(), true);
                }
                break;
            case 1004:
                WebViewUtils.logVerbose("CommonWebView", "MODULAR_UNCOMPRESS_SUCCESS");
                loadRedirectUrl(needClearOldCache);
                if (null != mtCommandScriptListener) {
                    mtCommandScriptListener.setLoadingEnabled(getContext(), false);
                }
                break;
            case 1005:
                WebViewUtils.logWarn("CommonWebView", "MODULAR_UNCOMPRESS_FAILED");
                if (null != mtCommandScriptListener) {
                    mtCommandScriptListener.setLoadingEnabled(getContext(), false);
                }
                break;
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        WebViewUtils.logDebug("CommonWebView", "script " + script);
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Runs the script without a result, using the mode stored in evaluateJavascriptEnabled.
     */
    public void executeJavascript(String script) {
        executeJavascriptWithCallback(script, null);
    }

    public void executeJavascriptWithCallback(String script,final JsValueCallback callback) {
       executeJavascriptInternal(script,evaluateJavascriptEnabled ,callback);
    }

    public void executeJavascriptInternal(String script,final boolean isEvaluateJavascriptEnabled,final JsValueCallback callback) {
        WebViewUtils.logDebug("CommonWebView", "executeJavascript: " + script);
        if (null == callback) {
            // The argument is ORed with the field, so a caller can force the evaluate path but
            // cannot turn it off. For example, false with the field set to true still uses
            // evaluateJavascript.
            if (isEvaluateJavascriptEnabled || evaluateJavascriptEnabled) {
                evaluateJavascript(script, null);
            } else {
                // This goes through the loadUrl overload, so it also gets header merging and has
                // its errors swallowed.
                loadUrl("javascript:" + script);
            }
        } else if (isEvaluateJavascriptEnabled || evaluateJavascriptEnabled) {
            evaluateJavascript(script, (String value) -> {
                handleJsResult(script,callback,value);
            });
        } else {
            // With a callback but no evaluate path, JavascriptExecutor runs the script and
            // delivers the result.
            jsExecutor.execute(this, script, callback);
        }
    }

    /**
     * Results are dropped when the activity is gone or the value is empty. A value wrapped in
     * double quotes is read with a lenient JsonReader to unescape it, so "\"a\\nb\"" reaches the
     * callback as a, newline, b. Values that are not quoted, such as 42 or null, are passed on as
     * raw text. On an IOException the callback is not called.
     */
    private void handleJsResult(String script, JsValueCallback callback, String value) {
        if (!isActivityValid()) {
            return;
        }
        WebViewUtils.logDebug("CommonWebView", "evaluateJavascript1: " + value + ", " + script);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (value.startsWith("\"") && value.endsWith("\"")) {
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new StringReader(value));
                jsonReader.setLenient(true);
                if (jsonReader.peek() != JsonToken.NULL) {
                    if (jsonReader.peek() == JsonToken.STRING) {
                        String result = jsonReader.nextString();
                        callback.onResult(result);
                    } else {
                        callback.onResult(value);
                    }
                } else {
                    callback.onResult(value);
                }
            } catch (IOException e) {
                WebViewUtils.logInfo("CommonWebView", "evaluateJavascript" + e);
            } finally {
                // The reader is closed on every path, including when parsing fails.
                StreamUtils.closeQuietly(jsonReader);
            }
        } else {
            callback.onResult(value);
        }
    }

    @Override
    public void destroy() {
        WebViewUtils.logDebug("CommonWebView", "destroy");
        // Cleanup runs in order while the view is still valid, and the platform destroy comes
        // last.
        MTCommandSharePhotoScript.clearPendingInstance();
        releaseSystemCoreLeak();
        jsExecutor.clear();
        if (viewScope != null) {
            viewScope.close();
            viewScope = null;
        }

        FileCacheManager.INSTANCE.clearFiles(this);
        super.destroy();
    }

    /**
     * Returns false when no activity can be found, or when it is finishing or destroyed. It calls
     * getActivity, so it also caches the activity it finds.
     */
    public boolean isActivityValid() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    public void handleNavigatorClose() {
        // Notifies only when close handling is turned on and a listener is set; otherwise nothing
        // happens.
        if (navigatorClose && navigationListener != null) {
            navigationListener.onClose();
        }
    }

    @Override
    public void goBack() {
        // With navigatorBack set, the page history is never touched: the listener gets onBack, and
        // with no listener nothing happens.
        if (navigatorBack) {
            if (navigationListener != null) {
                navigationListener.onBack();
            }
        } else {
            super.goBack();
        }
    }

    /**
     * 构建权限弹窗的描述
     * @param permissions 传入的权限名称数组
     * @return 权限弹窗bean数组
     */
    public List<WebViewPermissionBean> buildPermissionRequests(@NonNull String... permissions) {
        ArrayList<WebViewPermissionBean> requests = new ArrayList<>(2);
        Context context = getContext();
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                requests.add(new WebViewPermissionBean(
                    Manifest.permission.CAMERA,
                    context.getString(R.string.web_view_camera_permission_title),
                    context.getString(R.string.web_view_camera_permission_desc, WebViewUtils.getAppName(context)),
                    true));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                requests.add(new WebViewPermissionBean(
                    permission,
                    context.getString(R.string.web_view_storage_permission_title),
                    context.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(context))));
            }
        }
        return requests;
    }

    private void onDownloadPermissionResult(String url, String contentDisposition, String mimetype, List permissions, int[] grantResults) {
        // Starts the download with a file name that DeviceUtils2 guesses from the URL, content
        // disposition and MIME type.
        DownloadHelper.startDownload(url, DeviceUtils2.guessFileName(url, contentDisposition, mimetype), mimetype, downloadApkListener);
    }

    @NonNull
    public int getTargetSdkVersion() {
        // The first call with the cache at 0 or less reads the app's target SDK, and later calls
        // return the cached static value.
        if (targetSdkVersion <= 0) {
            targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
        }
        return targetSdkVersion;
    }

    public static void setChannel(String Channel) {
        CommonWebView.channel = Channel;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setIsForTest(boolean isForTest) {
        CommonWebView.testMode = isForTest;
    }

    public static boolean getIsForTest() {
        return testMode;
    }

    public static void setIsForDeveloper(boolean isForDeveloper) {
        CommonWebView.developerMode = isForDeveloper;
    }

    public static boolean getIsForDeveloper() {
        return developerMode;
    }

    public static void setSoftId(int softId) {
        CommonWebView.softId = softId;
    }

    public static int getSoftId() {
        return softId;
    }

    public static void setExtraHostWhiteList(ArrayList<String> list) {
        CommonWebView.extraHostWhiteList = list;
    }

    public static ArrayList<String> getExtraHostWhiteList() {
        return extraHostWhiteList;
    }

    public static void setUseSoftLayer(boolean softLayer) {
        CommonWebView.useSoftLayer = softLayer;
    }

    public static boolean isUseSoftLayer() {
        return useSoftLayer;
    }

    public static void setAllowPrivacy(boolean allow) {
        CommonWebView.allowPrivacy = allow;
    }

    public void setWebPageTimeEventListener(PathCallback listener) {
       this.webPageTimeEventListener = listener;
    }

    public PathCallback getWebPageTimeEventListener() {
        return webPageTimeEventListener;
    }

    public void setWebPageLogEventListener(ScriptExecutor listener) {
        this.webPageLogEventListener = listener;
    }

    public ScriptExecutor getWebPageLogEventListener() {
        return webPageLogEventListener;
    }

    @Nullable
    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(@Nullable ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

   public static void setWriteLog(boolean writeLog) {
        CommonWebView.writeLog = writeLog;
    }

    public static boolean isWriteLog() {
        return writeLog;
    }

    public static void setAppProviderAuthority(String authority) {
        FileHelper.setFileProviderAuthority(authority);
    }

    public String getFileProviderAuthority() {
        return "";
    }

    /**
     * Reported in the log at the end of init.
     */
    public String getWebCoreDes() {
        return "SYSTEM";
    }

    public void setUserAgent(WebSettings settings) {
        // Appends a space and the WebViewUtils agent, built for the current language, to whatever
        // user agent is already set. Each call appends again, and init calls it once.
        final String oldAgent = settings.getUserAgentString();
        final String webViewUA = oldAgent + " " + WebViewUtils.getUserAgent(getContext(), getWebLanguage());
        settings.setUserAgentString(webViewUA);
        WebViewUtils.logVerbose("CommonWebView", "current userAgent is:" + webViewUA);
    }

    public String getWebLanguage() {
        return WebViewUtils.getLanguageCode();
    }

    /**
     * 设置支持应用商户的包名
     * @param packageNames  商户包名
     */
    public static void setSupportAppMarketPackageNames(@NonNull String[] packageNames){
    supportAppMarketPackageNames = packageNames;
    }

    public static String[] getSupportAppMarketPackageNames(){
        return supportAppMarketPackageNames;
    }

    /**
     * 获得当前webView所属的softId
     * @return 如果没有单独设置则返回默认的softId
     */
    public int getCurrentSoftId(){
        // A negative per-view id falls back to the static one. For example, -1 with softId 7 gives
        // 7, while 0 gives 0.
        return currentSoftId < 0 ? softId : currentSoftId;
    }

    /**
     * 设置webView的softId
     * @param currentSoftId
     */
    public void setCurrentSoftId(int currentSoftId){
        this.currentSoftId = currentSoftId;
    }



    public static void initWebCoreConfig() {
        // 注册系统内核
        ScriptRegistry.register(new SystemCoreProvider());
    }

    public static void setBasicMode(boolean isBasicMode) {
        CommonWebView.basicMode = isBasicMode;
    }

    public static boolean isBasicMode() {
        return basicMode;
    }

    public final void setupDownloadListener() {
        // Every download request from the page is routed to startDownload.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        });
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Gates are checked in order: APK downloads are dropped unless allowed, and a listener
        // that returns true from onInterruptDownloadStart takes the download over.
        if (!canDownloadApk && WebViewUtils.isApkUrl(url, contentDisposition, mimetype)) {
            WebViewUtils.logInfo("CommonWebView", "current can not download apk file!");
            return;
        }
        if (commonWebViewListener != null
                && commonWebViewListener.onInterruptDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
            return;
        }

        Activity activity = getActivity();
        // Without a FragmentActivity host, including a null one, the download starts without any
        // permission check.
        if (!(activity instanceof FragmentActivity)) {
            DownloadHelper.startDownload(url, DeviceUtils2.guessFileName(url, contentDisposition, mimetype), mimetype, downloadApkListener);
            return;
        }
        if (WebViewUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DownloadHelper.startDownload(url, DeviceUtils2.guessFileName(url, contentDisposition, mimetype), mimetype, downloadApkListener);
            return;
        }
        // With neither the permission nor a listener to request it, the download is dropped.
        if (mtCommandScriptListener == null) {
            return;
        }
        mtCommandScriptListener.requestPermissions((FragmentActivity) activity,
            Collections.singletonList(
                new WebViewPermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    activity.getString(R.string.web_view_storage_permission_title),
                    activity.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(activity)))),
            (permissions, grantResults) -> onDownloadPermissionResult(url, contentDisposition, mimetype, permissions, grantResults)
        );
    }

    public void releaseSystemCoreLeak() {
        try {
            // Child views are removed and the view is detached from its parent before the
            // reflective cleanup, which only runs when isX5Core is true.
            removeAllViews();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            if (!isX5Core()) {
                return;
            }
            AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // getDeclaredField throws rather than returning null when the private field is
            // missing. That exception, like a parent that is not a ViewGroup, lands in the catch,
            // so the rest of the cleanup is skipped.
            Field viewRootImplField = manager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
            if (viewRootImplField != null) {
                viewRootImplField.setAccessible(true);
                Object mViewRootImpl = viewRootImplField.get(manager);
                if (mViewRootImpl != null) {
                    // The listener store is cleared whether it is a List or a Map; any other type
                    // is left alone.
                    if (mViewRootImpl instanceof List) {
                        ((List) mViewRootImpl).clear();
                    } else if (mViewRootImpl instanceof Map) {
                        ((Map) mViewRootImpl).clear();
                    }
                }
            }
        } catch (Exception e) {
            WebViewUtils.logInfo("CommonWebView", "releaseSystemCoreLeak interrupt\n" + e.toString());
        }
    }

    /**
     * Static, so it can run before any view is created. It stores the context for toasts and
     * registers the script core, and a failure is logged rather than thrown.
     */
    public static void initEnvironment(Context context) {
        WebViewUtils.logDebug("CommonWebView", "initEnvironmentWithSystemCore");
        try {
            ToastHelper.saveContext(context);
            initWebCoreConfig();
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", "initEnvironmentWithSystemCore failure", e);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // The platform menu is built first, and then the save item is added when it applies.
        onCreateSaveImageMenu(menu);
    }

    public void setMTCommandScriptHandler(MiniProgramHandler commandScriptHandler) {}

    @Deprecated
    public void setUseCompatibleMode(boolean useCompatibleMode) {}

    public MiniProgramHandler getCommandScriptHandler() {
        return commandScriptHandler;
    }

    public ScopedCloseable getViewScope() {
        // A new scope is created on first use and again after destroy has closed and cleared the
        // previous one.
        if (viewScope == null) {
            viewScope = new ScopedCloseable();
        }
        return viewScope;
    }

    public DisplayMetrics getScreenDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Context context = getContext();
        Display display = null;
        // From API 30 the context's own display is used; below that, or when it is null, the
        // WindowManager default display is used. Real metrics give the full screen size, system
        // bars included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = context.getDisplay();
        }
        if (display != null) {
            display.getRealMetrics(metrics);
        } else {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

}
