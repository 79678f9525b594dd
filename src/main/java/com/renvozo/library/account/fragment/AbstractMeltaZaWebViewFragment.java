/*
 * Hosts account web pages in a CommonWebView and connects them to native features. setWebView
 * installs the web view's client, chrome client, listener and command bridge, and requestURL then
 * loads pages using the extra chosen in onCreate. Page events come back through webViewListener,
 * which adjusts window flags for each URL and calls the overridable hooks onPageLoaded,
 * onLoadError and onPageReady. On a back press the page is asked first through JavaScript, and
 * only then does the fragment navigate or finish. The nested bridge turns web commands into signed
 * HTTP calls, verified downloads, camera capture and image picking, with results returned by
 * request code to the hosting activity.
 */
package com.renvozo.library.account.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.MeltaZaExtra;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.account.camera.activity.MeltaZaCameraActivity;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.protocol.ChooseImageParams;
import com.renvozo.webview.protocol.DialogProtocol;
import com.renvozo.webview.protocol.LoadingProtocol;
import com.renvozo.webview.protocol.ToastProtocol;

import net.http.HttpRequest;
import net.http.HttpRequestBuilder;
import net.http.DownloadListener;
import app.lib.account.sdk.permission.AccountPermissionBean;
import account.api.MeltaZa;
import account.signing.ApiRequests;
import app.account.paths.MeltaZaPaths;
import app.account.ui.DeviceInfo2;
import app.account.ui.FileMd5Verifier;
import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import app.webview.callback.WebViewListener;
import app.webview.callback.WebViewListenerDefaults;
import app.webview.callback.WebViewProtocol;
import app.webview.callback.WebViewProtocolKt;
import app.webview.js.RequestConfig;
import app.webview.js.ToggleConfig;
import app.webview.media.FileHelper;

import app.webview.permission.WebViewPermissionBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the custom URL scheme and its handler. setWebView must run before loadUrl,
 * requestURL or dispatchBackEvent, which use webView without a null check.
 */
public abstract class AbstractMeltaZaWebViewFragment extends MeltaZaBaseFragment {
    /**
     * Set only through setWebView. It is nulled in onDestroy, but only when destroy returns
     * normally.
     */
    public CommonWebView webView;
    /**
     * Extra request headers, passed to the page load only when extra.enabled is true.
     */
    public HashMap<String, String> headers;

    /**
     * Receives commands from the page. It is created in onCreate, and setWebView registers
     * whatever value it holds at that moment.
     */
    public WebViewFragmentBridge commandListener;
    //是否清除WebView的历史页面（在URL完成加载后清除）
    public boolean clearHistoryOnLoad = false;
    /**
     * Launch options taken from the fragment arguments, or a default built from the client id. It
     * is never null once onCreate has run.
     */
    public MeltaZaExtra extra;
    /**
     * Path the system camera writes to. takePhoto sets it just before launching capture, so a
     * later result can find the image.
     */
    public String capturePath = null;
    public boolean hasLoaded = false;
    /**
     * Wired into the web view by setWebView. URLs in the subclass scheme go to handleProtocolUrl,
     * and page events drive the hooks of this fragment.
     */
    public WebViewListener webViewListener = new WebViewListener() {

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView view, Uri uri) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            }
            String scheme = uri.getScheme();
            String urlScheme = getUrlScheme();
            // An empty scheme from getUrlScheme turns matching off, so every URL falls through to
            // false.
            if (!TextUtils.isEmpty(urlScheme) && urlScheme.equals(scheme)) {
                boolean handled = handleProtocolUrl(uri.toString());
                if (!handled) {
                    if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                        MeltaZaLog.debug("Protocol abandoned");
                    }
                    handled = true;
                }
                return handled;
            }

            return false;
        }

        @Override
        public boolean onInterruptInitJavaScript(CommonWebView view) {
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            return false;
        }

        @Override
        public boolean onInterceptIntent(Context context, Intent intent, String uri) {
            return WebViewListenerDefaults.onInterceptIntent(this, context, intent, uri);
        }

        // Unlike onExecuteUnKnownScheme, a protocol URL that the handler declines returns false
        // here and is left to the default handling.
        @Override
        public boolean onInterruptExecuteScript(CommonWebView view, Uri uri) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            }
            String scheme = uri.getScheme();
            String urlScheme = getUrlScheme();
            if (!TextUtils.isEmpty(urlScheme) && urlScheme.equals(scheme)) {
                return handleProtocolUrl(uri.toString());
            }
            return false;
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
            // A view kept hidden while loading is shown again before the onLoadError hook runs.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            onLoadError();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("onPageStarted->url=" + url);
            }
        }

        @Override
        public void onPageSuccess(WebView webView, String url) {

            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("onPageFinished url=" + url);
            }

            // The window changes need the hosting activity. Without one, the hooks below are
            // skipped as well.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Window window = activity.getWindow();
            // FLAG_SECURE blocks screenshots and recording on the password pages. It is added when
            // the URL matches and cleared on any other finished page, so it does not carry over
            // after leaving them.
            boolean isSecureView = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            if (url.contains("password/modify") || url.contains("forget/setting_password")) {
                if (!isSecureView) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                if (isSecureView) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            // Profile pages resize the window for the soft keyboard and all other pages pan it.
            // The mode is set again on every finished page.
            if (url.contains("index.html#/profile") || url.contains("index.html#/binding/profile")) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            // One-shot: history is cleared after the first finished load and the flag is reset, so
            // later pages keep their history. Here webView is the listener's parameter, not the
            // field.
            if (clearHistoryOnLoad) {
                webView.clearHistory();
                clearHistoryOnLoad = false;
            }
            // Both hooks run after the window changes, onPageLoaded first and then onPageReady.
            onPageLoaded(webView, url);
            onPageReady();
        }

        @Override
        public boolean isScriptSupport(CommonWebView webView, Uri uri) {
            return WebViewListenerDefaults.isScriptSupport(this, webView, uri);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, because getArguments is dereferenced directly. A missing
        // extra entry falls back to a default for the current client id.
        Bundle arguments = getArguments();
        extra = arguments.getParcelable(MeltaZaExtra.class.getSimpleName());
        if (extra == null) {
            extra = new MeltaZaExtra(MeltaZa.getClientId());
        }
        // The bridge holds this fragment only weakly; see WebViewFragmentBridge.
        commandListener = new WebViewFragmentBridge(this);
    }

    /**
     * Subclass hook called from onPageSuccess with the finished URL; empty by default.
     */
    public void onPageLoaded(WebView webView, String url) {

    }

    /**
     * Subclass hook called after a page error, once the web view has been made visible; empty by
     * default.
     */
    public void onLoadError() {

    }

    /** The page has loaded: a page that waited hidden behind the loading view is shown. */
    public void onPageReady() {

    }

    /**
     * The map reference is stored as given. It is read only when requestURL runs with
     * extra.enabled true.
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void onResume() {
        // Keeps the web view's resumed state in step with the fragment.
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the web view together with the fragment.
        super.onPause();
        MeltaZaLog.debug("onPause start");
        if (webView != null) {
            webView.onPause();
        }
        MeltaZaLog.debug("onPause end");
    }

    @Override
    public void onStop() {
        MeltaZaLog.debug("onStop");
        super.onStop();
    }

    /**
     * Listeners are detached first, so no callback reaches the fragment during teardown. The view
     * is then removed from its parent before destroy. Any throwable from destroy is swallowed, and
     * the field is then left set.
     */
    @Override
    public void onDestroy() {
        MeltaZaLog.debug("onDestroy start");
        if (webView != null) {
            webView.setCommonWebViewListener(null);
            webView.setMTCommandScriptListener(null);
            if (commandListener != null) {
                commandListener = null;
            }
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            try {
                webView.destroy();
                webView = null;
            } catch (Throwable ignored) {
            }
        }

        super.onDestroy();
        MeltaZaLog.debug("onDestroy end");
    }

    /**
     * Static entry used by the bridge for HTTP calls; the work happens in executeRequest.
     */
    public static String sendRequest(String url, final HashMap<String, String> params, final HashMap<String, String> headers, RequestConfig requestConfig, boolean isGet) {
        return executeRequest(url, params, headers, requestConfig, isGet);
    }

    /**
     * The second argument is used as the local file path the download is written to.
     */
    public static void startDownload(String url, String rootCertUrl, WebViewProtocol.PermissionCallback permissionCallback) {
        downloadFile(url, rootCertUrl, permissionCallback);
    }

    /**
     * Static helper that starts the camera flow of the given fragment.
     */
    public static void takePhotoFromFragment(AbstractMeltaZaWebViewFragment fragment, String extraInfo) {
        fragment.openCamera(extraInfo);
    }

    /**
     * Static helper that starts the image picker of the given fragment.
     */
    public static void pickImageFromFragment(AbstractMeltaZaWebViewFragment fragment, String extraInfo) {
        fragment.pickImage(extraInfo);
    }

    /**
     * Downloads url into filePath through the shared signer, then checks the file's MD5 against
     * url before reporting. A file that fails the check is deleted and the callback gets onDenied,
     * as it also does on a transport failure. Only a verified file yields onSuccess, and a null
     * callback is allowed.
     */
    public static void downloadFile(final String url, final String filePath, final WebViewProtocol.PermissionCallback callback) {
        HttpRequest request = new HttpRequest();
        final File file = new File(filePath);
        // Parent directories are created only when the target file does not exist yet.
        if (!file.exists()) {
            final File parentFile = file.getParentFile();
            parentFile.mkdirs();
        }
        MeltaZaLog.debug(url);
        MeltaZaLog.debug(filePath);
        request.setUrl(url);
        ApiRequests.getSigner().download(request, new DownloadListener(filePath) {
            @Override
            public void onFinish(long written, long total, long time) {
                MeltaZaLog.debug("onWriteFinish success");
                boolean verified = FileMd5Verifier.verifyFileMd5(BaseApplication.getApplication(), file, url);
                if (verified) {
                    MeltaZaLog.debug("validate success");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    MeltaZaLog.debug("validate false");
                    if (file.exists()) {
                        boolean delete = file.delete();
                        MeltaZaLog.debug("validate false " + delete);
                    }
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, int code, Exception e) {
                MeltaZaLog.debug("error" + e.toString());
                if (callback != null) {
                    callback.onDenied();
                }
            }

            @Override
            public void onStart(long startTime, long total) {
            }

            @Override
            public void onProgress(long written, long total, long time) {
            }
        });
    }

    /**
     * Makes a signed HTTP call on the caller's thread and returns the body. It returns null when
     * the body is empty or the call throws, so callers must treat null as failure.
     */
    public static String executeRequest(String url, HashMap<String, String> params, HashMap<String, String> headers, RequestConfig requestConfig, boolean isGet) {
        // When a config is given, its timeout is set on a builder that is handed to the signer
        // before the request is built.
        if (requestConfig != null) {
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setOptions(requestConfig.timeoutMillis);
            ApiRequests.getSigner().applyConfig(builder);
        }
        HttpRequest request = new HttpRequest();
        String result = "";
        // null values are sent as empty strings
        if (params != null && !params.isEmpty()) {
            // The caller's map is changed in place.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
        }
        // Every header is copied onto the request, and an Access-Token value is remembered along
        // the way. resolveAccessToken then decides the token used for both the header and signing.
        String headerToken = null;
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if ("Access-Token".equals(key)) {
                    headerToken = value;
                }
                request.addHeader(key, value);
            }
        }
        String accessToken = ApiRequests.resolveAccessToken(headerToken);
        if (!TextUtils.isEmpty(accessToken)) {
            request.addHeader("Access-Token", accessToken);
        }
        // For GET, the signature is added to the URL, using requestConfig.extraParams when a
        // config exists. For other methods, the params map goes to addParamsSign before the params
        // are copied onto the request.
        if (isGet) {
            url = ApiRequests.appendSignSuffix(url, accessToken, requestConfig != null ? requestConfig.extraParams : null, true);
        } else {
            ApiRequests.addParamsSign(url, accessToken, params, true);
        }
        request.setUrl(url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        // Exceptions are logged and leave result empty, which becomes null below.
        try {
            result = ApiRequests.getSigner().execute(request).getBodyString();
        } catch (Exception e) {
            MeltaZaLog.error(e.getMessage());
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug(result);
        }
        // For example, a body of "" returns null, while "{}" is returned as is.
        return !TextUtils.isEmpty(result) ? result : null;
    }

    /**
     * Called for URLs whose scheme equals getUrlScheme. Return true when the URL was consumed.
     */
    public abstract boolean handleProtocolUrl(String url);

    /**
     * Scheme used for native command URLs. An empty value turns protocol handling off in
     * webViewListener.
     */
    public abstract String getUrlScheme();

    /**
     * Public entry point; loading goes through requestURL.
     */
    public void loadUrl(String url) {
        requestURL(url);
    }

    /**
     * Wires a web view only when it differs from the current one, so passing the same instance
     * again installs nothing twice. A different argument must be non-null.
     */
    public void setWebView(CommonWebView webView) {
        if (webView != this.webView) {
            this.webView = webView;
            webView.setWebViewClient(new CommonWebViewClient() {
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Returning true tells WebView that the renderer loss was handled, which keeps
                    // the app process alive. The dead view is detached from its parent and
                    // destroyed.
                    if (view != null) {
                        if (view.getParent() != null) {
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.removeView(view);
                        }
                        view.destroy();
                    }
                    return true;
                }

                @Override
                public boolean allowInitJsMoreThanOnce() {
                    return false;
                }
            });
            webView.setWebChromeClient(new CommonWebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    // Page titles go to the onTitleReceived hook.
                    onTitleReceived(webView, title);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Geolocation is always refused and the choice is not remembered for the
                    // origin, before the base handler runs.
                    callback.invoke(origin, false, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

            });
            webView.setCommonWebViewListener(webViewListener);
            webView.setMTCommandScriptListener(commandListener);
            WebSettings webSettings = webView.getSettings();
            // Stops pages loaded from file URLs from reading content of other origins.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Subclass hook for page titles; empty by default.
     */
    public void onTitleReceived(WebView webView, String title) {
    }

    /**
     * Returns true whenever a web view exists, even though the actual navigation or finish happens
     * later in dispatchBackEvent or its JavaScript callback.
     */
    public boolean handleBackPressed() {
        if (webView != null) {
            dispatchBackEvent();
            return true;
        } else {
            return false;
        }
    }

    public final void dispatchBackEvent() {
        // With closeOnFinish set or a non-empty base URL, the page always receives the back event
        // and decides for itself. Otherwise the page is asked whether window.APP exists, and the
        // answer arrives later in onBackResult.
        if ((extra != null && extra.closeOnFinish) ||
                !TextUtils.isEmpty(MeltaZaWebViewActivity.getBaseUrl())) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("back " + "javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
            }
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
            return;
        }
        // The script evaluates to the string "true" or "false".
        String script = "(typeof window.APP != \"undefined\")";
        webView.executeJavascriptWithCallback(script, value -> onBackResult(value));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so null or any other value counts
     * as not handled. For example, "true" sends the back event to the page, while "false" with
     * history at a URL other than extra.url goes back one page.
     */
    private void onBackResult(String value) {
        boolean hasHandled = false;
        try {
            hasHandled = Boolean.parseBoolean(value);
        } catch (Exception e) {
            MeltaZaLog.exception(e.toString(), e);
            hasHandled = true;
        }
        if (!hasHandled) {
            if (webView.canGoBack()) {
                String url = webView.getUrl();
                // The comparison is exact, so any URL that differs from the launch URL goes back
                // instead of finishing.
                if (extra != null && url != null && url.equals(extra.url)) {
                    //因为是启动页，所以无有效历史记录
                    finishActivity();
                } else {
                    webView.goBack();
                }
            } else {
                finishActivity();
            }
        } else {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("back " + value);
            }
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
        }
    }

    /**
     * Callback of the permission dialog: the first result decides between capturing a photo and
     * showing a toast.
     */
    private void onCameraPermissionResult(List requestedPermissions, int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            showToastRes(R.string.meltaza_tip_permission_camera);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 9, any denied entry shows the storage toast, and an empty result array counts
        // as all granted. For code 371, an empty array counts as denied. Other codes are only
        // passed to the base class.
        if (requestCode == 9) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {
                showToastRes(R.string.meltaza_tip_permission_sd);
            }
        } else if (requestCode == 371) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToastRes(R.string.meltaza_tip_permission_camera);
            }
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    public final void openCamera(String extraInfo) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        startCameraForType(activity, extraInfo);
    }

    /**
     * Listed document types launch the built-in camera screen with a mode and result code 368.
     * Anything else, including empty or malformed extraInfo, falls back to the system camera. For
     * example, {"type":"idcard-back"} launches mode 2, while {"type":"selfie"} reaches default,
     * which clears startCamera and leads to the fallback.
     */
    public final void startCameraForType(FragmentActivity activity, String extraInfo) {
        boolean startCamera = false;

        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(extraInfo);
                String type = jsonObject.optString("type");

                if (!TextUtils.isEmpty(type)) {
                    // Set before the switch and cleared by its default branch, so only the listed
                    // types skip the fallback.
                    startCamera = true;

                    switch (type) {
                        case "idcard-front":
                            MeltaZaCameraActivity.launch(activity, 1, 368);
                            break;
                        case "idcard-back":
                            MeltaZaCameraActivity.launch(activity, 2, 368);
                            break;
                        case "idcard-handheld":
                        // Both handheld types share mode 4.
                        case "passport-handheld":
                            MeltaZaCameraActivity.launch(activity, 4, 368);
                            break;
                        case "passport":
                            MeltaZaCameraActivity.launch(activity, 3, 368);
                            break;
                        case "face":
                            MeltaZaCameraActivity.launch(activity, 5, 368);
                            break;
                        default:
                            startCamera = false;
                            break;
                    }
                }
            } catch (JSONException e) {
                MeltaZaLog.exception(e.toString(), e);
            }
        }

        if (!startCamera) {
            // From API 23 the camera permission is requested through the dialog first, and capture
            // happens in onCameraPermissionResult. Older versions capture directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<AccountPermissionBean> permissions = new ArrayList<>();
                permissions.add(new AccountPermissionBean(Manifest.permission.CAMERA, getString(R.string.account_camera_permission_title),
                        getString(R.string.account_camera_permission_desc, DeviceInfo2.getAppLabel(activity))));
                RequestPermissionDialogFragment dialogFragment = new RequestPermissionDialogFragment(permissions,
                        (requestedPermissions, grantedResult) -> onCameraPermissionResult(requestedPermissions, grantedResult));
                dialogFragment.show(activity.getSupportFragmentManager(), "RequestPermissionDialogFragment");
            } else {
                takePhoto();
            }
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    public final void pickImage(String extraInfo) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        startImagePicker(activity, extraInfo);
    }

    /**
     * Opens an image picker whose result code marks the type: 370 for the handheld types, 369 for
     * idcard-front or idcard-back, and 681 for everything else. Any failure to launch, such as no
     * matching activity, is logged and swallowed.
     */
    @SuppressLint({"ClassVerificationFailure", "NewApi"})
    public final void startImagePicker(Activity activity, String extraInfo) {
        boolean isIdcardFront = false;
        String type = null;
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(extraInfo);
                type = jsonObject.optString("type");
                // isIdcardFront is set for both idcard-front and idcard-back.
                if (!TextUtils.isEmpty(type) && (type.equals("idcard-front") || type.equals("idcard-back"))) {
                    isIdcardFront = true;
                }
            } catch (JSONException e) {
                MeltaZaLog.exception(e.toString(), e);
            }
        }
        try {
            Intent intent;
            // The photo picker action is used from API 33, and on API 30 to 32 when the R
            // extension level is at least 2. Otherwise a document picker is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            }

            intent.setType("image/*");
            String chooserTitle = activity.getString(R.string.meltaza_choose_file);
            // A chooser wrapper is added only below a threshold: API 29 for the manufacturer
            // matched here and API 30 elsewhere. For example, API 29 gets a chooser on other
            // devices but not on the matched one.
            int vivoTargetSdkVersion = Build.VERSION_CODES.Q;
            int targetSdkVersion = "vivo".equalsIgnoreCase(Build.MANUFACTURER) ? vivoTargetSdkVersion
                    : Build.VERSION_CODES.R ;
            if (Build.VERSION.SDK_INT < targetSdkVersion) {
                intent = Intent.createChooser(intent, chooserTitle);
            }
            // The handheld types return early with their own code.
            if ("idcard-handheld".equals(type)) {
                activity.startActivityForResult(intent, 370);
                return;
            } else if ("passport-handheld".equals(type)) {
                activity.startActivityForResult(intent, 370);
                return;
            }
            activity.startActivityForResult(intent, isIdcardFront ? 369 : 681);
        } catch (Exception e) {
            MeltaZaLog.exception(e.toString(), e);
        }
    }

    /**
     * capturePath is assigned before the intent starts, so it must stay unchanged until the result
     * with code 680 is handled.
     */
    public final void takePhoto() {
        ComponentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        capturePath = FileHelper.getDcimImagePath();
        Intent takePhoto = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, MeltaZaPaths.getSdkDirName(activity), new File(capturePath));
            takePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(capturePath));
        }
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(takePhoto, 680);
    }

    /**
     * Goes back in history at once, without asking the page. It returns false when there is no web
     * view or no history, so the caller can handle back itself.
     */
    public boolean onBack() {
        if (webView != null && MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("----- onBack canGoBack?" + webView.canGoBack());
        }
        if (webView != null && webView.canGoBack()) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("---- WebView.goBack()");
            }
            webView.goBack();
            return true;
        }
        return false;
    }

    public final void requestURL(String url) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("requestURL url=" + url);
        }
        if (extra.closeOnFinish) {
            if (!URLUtil.isFileUrl(url) && !TextUtils.isEmpty(url) && !URLUtil.isContentUrl(url)) {
                url = "file://" + url;
            }
            HashMap<String, String> requestHeaders = extra.enabled ? headers : null;
            webView.loadUrlWithExtra(url, extra.clientId, extra.redirectUrl, null, requestHeaders);
        } else {
            // Without closeOnFinish the URL loads unchanged, with headers only when extra.enabled
            // is true.
            HashMap<String, String> requestHeaders = extra.enabled ? headers : null;
            webView.loadUrlWithHeaders(url, requestHeaders);
        }
    }

    /**
     * Implements the web command protocol for the fragment. It holds the fragment weakly, so the
     * web view's reference to the bridge does not keep a destroyed fragment alive, and commands
     * that need the fragment do nothing once it is gone. Most methods forward to the protocol
     * defaults in WebViewProtocolKt, and several are empty.
     */
    public static class WebViewFragmentBridge implements WebViewProtocol {

        public final WeakReference<AbstractMeltaZaWebViewFragment> fragmentRef;

        public WebViewFragmentBridge(AbstractMeltaZaWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onToggle(Context context, boolean isSupport, String url, String title, ToggleConfig toggleConfig) {
            MeltaZaExtra meltaZaExtra = new MeltaZaExtra(MeltaZa.getClientId());
            if (isSupport) {
                meltaZaExtra.url = MeltaZaWebViewActivity.buildUrl(url);
                meltaZaExtra.closeOnFinish = true;
                meltaZaExtra.clientId = MeltaZa.getClientId();
                meltaZaExtra.enabled = true;
                meltaZaExtra.redirectUrl = MeltaZa.getRedirectUrl();
            } else {
                meltaZaExtra.url = url;
                meltaZaExtra.closeOnFinish = false;
            }
            meltaZaExtra.showClose = false;
            MeltaZaWebViewActivity.startActivityWithExtra((Activity) context, meltaZaExtra, -1);
        }

        @Override
        public String fetchWithParams(Context context, String url, HashMap<String, String> headers, HashMap<String, String> options, RequestConfig config) {
            // Runs executeRequest on the calling thread as a non-GET call, so the signature goes
            // through addParamsSign rather than the URL.
            return sendRequest(url, headers, options, config, false);
        }

        @Override
        public String fetchWithConfig(Context context, String url, HashMap<String, String> options, RequestConfig config) {
            // Sends a GET with no params, with the signature appended to the URL.
            return sendRequest(url, null, options, config, true);
        }

        @Override
        public void injectScript(Context context, WebView webView, String scriptText) {

        }

        @Override
        public void openWithParams(Context context, String url, HashMap<String, String> options) {

        }

        @Override
        public void requestPermission(Context context, String permission, String downloadUrl, WebViewProtocol.PermissionCallback callback) {
            // Forwards to startDownload, whose callback reports the outcome of the MD5 check.
            startDownload(permission, downloadUrl, callback);
        }

        @Override
        public boolean isAppInstalled(Context context, String extraInfo) {
            // Starts the fragment's camera flow for extraInfo and returns true even when the
            // fragment is gone.
            AbstractMeltaZaWebViewFragment meltaZaWebViewFragment = fragmentRef.get();
            if (meltaZaWebViewFragment != null) {
                takePhotoFromFragment(meltaZaWebViewFragment, extraInfo);
            }
            return true;
        }

        @Override
        public boolean isSchemeSupported(Context context, String extraInfo) {
            // Starts the fragment's image picker for extraInfo and returns true even when the
            // fragment is gone.
            AbstractMeltaZaWebViewFragment meltaZaWebViewFragment = fragmentRef.get();
            if (meltaZaWebViewFragment != null) {
                pickImageFromFragment(meltaZaWebViewFragment, extraInfo);
            }
            return true;
        }

        @Override
        public void dismissProgress() {
            WebViewProtocolKt.dismissProgress(this);
        }

        @Override
        public void dismissAllDialogs() {
            WebViewProtocolKt.dismissAllDialogs(this);
        }

        @Override
        public boolean showLoading(LoadingProtocol.LoadingData data) {
            return WebViewProtocolKt.showLoading(this, data);
        }

        @Override
        public void releaseResources() {
            WebViewProtocolKt.releaseResources(this);
        }

        @Override
        public Map<String, String> getCustomHeaders() {
            return WebViewProtocolKt.getCustomHeaders(this);
        }

        @Override
        public void chooseImage(FragmentActivity activity, CommonWebView view, ChooseImageParams params, Function2<Intent, Uri, Unit> callback) {
            WebViewProtocolKt.chooseImage(this, activity, view, params, callback);
        }

        @Override
        public void chooseMultipleImages(FragmentActivity activity, CommonWebView view, ChooseImageParams params, Function2<Intent, List<Uri>, Unit> callback) {
            WebViewProtocolKt.chooseMultipleImages(this, activity, view, params, callback);
        }

        @Override
        public boolean showDialog(DialogProtocol.DialogData data, WebViewProtocol.ChooseCallback callback) {
            return WebViewProtocolKt.showDialog(this, data, callback);
        }

        @Override
        public boolean showToast(ToastProtocol.ToastData data) {
            return WebViewProtocolKt.showToast(this, data);
        }

        @Override
        public void onPageFinished(WebView view, String message) {
            WebViewProtocolKt.onPageFinished(this, view, message);
        }

        @Override
        public Object getJsBridge() {
            return WebViewProtocolKt.getJsBridge(this);
        }

        @Override
        public void setOrientation(int state) {
            WebViewProtocolKt.setOrientation(this, state);
        }

        @Override
        public void setStatusBarVisible(Context context, boolean visible) {

        }

        @Override
        public void setLoadingEnabled(Context context, boolean enabled) {

        }

        @Override
        public void notifyEvent(Context context, String title, String content, int type, WebViewProtocol.ResultCallback callback) {

        }

        @Override
        public boolean openIntent(Context context, Intent intent) {
            return WebViewProtocolKt.openIntent(this, context, intent);
        }

        @Override
        public void clearData() {
            WebViewProtocolKt.clearData(this);
        }

        @Override
        public void openWebPage(Activity activity, CommonWebView view, String command) {
            // Page opening, permission prompts, full screen and exit all use the protocol
            // defaults.
            WebViewProtocolKt.openWebPage(this, activity, view, command);
        }

        @Override
        public void requestPermissions(FragmentActivity activity, List<WebViewPermissionBean> permissions,
                com.renvozo.webview.fragment.RequestPermissionDialogFragment.PermissionCallback callback) {
            WebViewProtocolKt.requestPermissions(this, activity, permissions, callback);
        }

        @Override
        public void showShareDialog(Context context, String title, String content, String url, String imageUrl, WebViewProtocol.ResultCallback callback) {

        }

        @Override
        public void setFullScreen(boolean visible) {
            WebViewProtocolKt.setFullScreen(this, visible);
        }

        @Override
        public void exitPage(Activity activity) {
            WebViewProtocolKt.exitPage(this, activity);
        }

    }
}
