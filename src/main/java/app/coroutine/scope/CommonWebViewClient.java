/*
 * Drives a CommonWebView's page life cycle, link handling and local resource serving. When a page
 * finishes, it runs a bridge check script and, if the check returns true, injects the bridge
 * script. Only one check runs at a time; URLs that finish meanwhile are queued and replayed after
 * the current result. Navigations to URLs that URLUtil rejects pass through a chain of listener
 * hooks, intent handlers and registered scripts. Requests whose query names a local image or video
 * are answered from device storage. Load errors set a flag that holds back success callbacks until
 * the next page start.
 */
package app.coroutine.scope;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.WebViewListener;
import app.webview.callback.WebViewProtocol;
import app.webview.js.JavaScriptFactory;
import app.webview.js.IntentUtils;
import app.webview.js.ScriptRegistry;
import app.webview.js.SchemeUtils;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;
import app.io.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = "CommonWebViewClient";

    /**
     * Must be set through setCommonWebView before any page finishes, because the finish path and
     * evaluateMtjs call into it without a null check; the listener getters return null while it is
     * unset.
     */
    private CommonWebView mCommonWebView;
    /**
     * Set by handleReceivedError and cleared only in onPageStarted for network, file or content
     * URLs; while it is true, every finish path skips onPageSuccess.
     */
    private boolean mReceiveError = false;
    /**
     * One-shot request: the next onPageFinished clears the back history once and then resets the
     * flag.
     */
    private boolean clearHistory;

    /**
     * URL whose bridge check is in flight; a non-null value marks the check as busy, so other
     * finishes are queued instead of starting a second check.
     */
    private String currentProcessUrl;
    /**
     * Finished URLs that arrived while a check was busy; onInitJsResult replays one of them,
     * oldest first, each time a check completes.
     */
    private final LinkedList<String> loadFinishUrlList = new LinkedList<>();
    /**
     * Last finished URL with query and fragment removed; it is reset to null on each page start,
     * so only repeat finishes within one load count as the same page.
     */
    private String lastFinishedUrl;

    public CommonWebView getCommonWebView() {
        return mCommonWebView;
    }

    public void setCommonWebView(CommonWebView webView) {
        mCommonWebView = webView;
    }

    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    /**
     * Runs the init script only when the view's current URL is an APK file according to
     * UrlUtils.isApkFile.
     */
    private void evaluateMtjs(String result) {
        if (UrlUtils.isApkFile(mCommonWebView.getUrl())){
            mCommonWebView.evaluateJavascript(JavaScriptFactory.createInitJs(mCommonWebView), null);
        }
    }

    //是否允许多次执行 inject bridge
    public boolean allowInitJsMoreThanOnce() {
        return false;
    }

    /**
     * Empty hook that each completed finish path calls last, after the success callback; the
     * dropped and queued paths do not reach it.
     */
    public void onMTjsFinished(WebView view, String url) {

    }

    /**
     * Handles the bridge check result. The string "true" triggers bridge injection; then the
     * success, command listener and finish hooks run. Finally the busy marker is cleared and one
     * queued URL, if any, is replayed. The marker must be cleared before the replay, otherwise the
     * replayed URL would be queued again.
     */
    private void onInitJsResult(WebView view, String url, String result) {
        WebViewUtils.logDebug(TAG, "onPageFinished: This page already inject MTJs: " + result);
        if ("true".equals(result)) {
            doInitJsWebPage();
        }

        if (!mReceiveError) {
            if (getWebViewListener() != null) {
                getWebViewListener().onPageSuccess(view, url);
            }
        }
        if (getMtCommandScriptListener() != null) {
            getMtCommandScriptListener().onPageFinished(view, url);
        }

        onMTjsFinished(view, url);

        currentProcessUrl = null;
        String poll = loadFinishUrlList.poll();
        if (poll != null) {
            onPageFinished(view, poll, true);
        }
    }

    /**
     * Rebuilds the URL from scheme, authority and path only, so query and fragment drop out; for
     * example, path /p with ?a=1 and path /p with ?a=2 both give the same string.
     */
    private String clearQuery(String url) {
        Uri parse = Uri.parse(url);
        return new Uri.Builder()
                .scheme(parse.getScheme())
                .authority(parse.getAuthority())
                .path(parse.getPath())
                .build().toString();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewUtils.logDebug(TAG, "onPageStarted:" + url);
        // Clears both navigator flags on the view at every start; skipped when no view is
        // attached.
        if (mCommonWebView != null) {
            mCommonWebView.setNavigatorClose(false);
            mCommonWebView.setNavigatorBack(false);
        }
        // Cookies are applied for every started URL, before the scheme test below.
        CommonWebView.setCookies(url);

        // Starting a load forgets the last finished page, so the next finish is not treated as a
        // repeat.
        lastFinishedUrl = null;

        // Only network, file and content URLs reset the error flag and notify the listener; starts
        // for other schemes leave an earlier error in place.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isContentUrl(url)) {
            mReceiveError = false;
            if (getWebViewListener() != null) {
                getWebViewListener().onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (clearHistory) {
            view.clearHistory();
            clearHistory = false;
        }
        // Finishes reported by the WebView enter with fromProcess false; only queued replays pass
        // true, and the flag is only logged.
        onPageFinished(view, url, false);
    }

    /**
     * Decides for each finished URL whether a bridge check runs. The listener veto comes first. A
     * repeat of the in-flight URL is dropped, and another URL while busy is queued. A repeat of
     * the last finished page, ignoring the query, skips the check but still reports success. Any
     * other URL starts the check.
     */
    private void onPageFinished(WebView view, String url, boolean fromProcess) {
        WebViewUtils.logDebug(TAG, "onPageFinished:fromCache " + fromProcess + ", " + url);
        // A listener that returns true from onInterruptInitJavaScript skips the bridge entirely
        // and leaves the busy marker and the queue untouched.
        if (getWebViewListener() != null && getWebViewListener().onInterruptInitJavaScript(mCommonWebView)) {
            if (!mReceiveError) {
                if (getWebViewListener() != null) {
                    getWebViewListener().onPageSuccess(view, url);
                }
            }

            onMTjsFinished(view, url);
            return;
        }

        // The same URL finishing again while its own check runs is dropped without any callback.
        if (TextUtils.equals(currentProcessUrl, url)) {
            return;
        }
        // A different URL arriving while busy is queued, and its callbacks wait until the current
        // check finishes.
        if (currentProcessUrl != null) {
            loadFinishUrlList.add(url);
            return;
        }
        String clearQueryUrl = clearQuery(url);
        // An empty lastFinishedUrl, as right after onPageStarted, never counts as a match; the
        // stored value is updated before the test, so a third finish compares against it too.
        boolean sameUrl = !TextUtils.isEmpty(lastFinishedUrl) && TextUtils.equals(lastFinishedUrl, clearQueryUrl);
        lastFinishedUrl = clearQueryUrl;
        if (sameUrl) {
            WebViewUtils.logDebug(TAG, "onPageFinished: clearQueryUrl " + clearQueryUrl);

            if (!mReceiveError) {
                if (getWebViewListener() != null) {
                    getWebViewListener().onPageSuccess(view, url);
                }
            }
            onMTjsFinished(view, url);
            return;
        }

        // Set before the script runs, so finishes that arrive before its callback are queued.
        currentProcessUrl = url;

        mCommonWebView.executeJavascriptInternal(JavaScriptFactory.getBridgeCheckJs(),
                true, s -> onInitJsResult(view, url, s));
    }

    /**
     * Injects the bridge script; its callback lets evaluateMtjs decide on the init script from the
     * current URL.
     */
    private void doInitJsWebPage() {
        WebViewUtils.logVerbose(TAG, "doInitJsWebPage");
        mCommonWebView.evaluateJavascript(JavaScriptFactory.getBridgeScript(), result -> evaluateMtjs(result));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewUtils.logVerbose(TAG, "shouldOverrideUrlLoading:" + url);
        // Only URLs that URLUtil rejects as invalid, such as custom schemes, go through
        // progressJS; returning true stops the WebView from loading them.
        if (!URLUtil.isValidUrl(url)) {
            if (progressJS(view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Resolves a non-standard URL through a fixed chain and stops at the first handler that takes
     * it: listener intent hook, IntentUtils.openIfSupported, listener scheme hook, command scheme
     * handler, each registered script that accepts the URI, then the listener unknown-scheme hook.
     * It returns false only when the view is not a CommonWebView or has no activity; past that
     * point the URL is always consumed.
     */
    private boolean progressJS(WebView view, final String url) {

        if (!(view instanceof CommonWebView)) {
            return false;
        }

        CommonWebView commonWebView = (CommonWebView) view;
        Activity activity = commonWebView.getActivity();
        if (activity == null) {
            return false;
        }

        WebViewListener webViewListener = getWebViewListener();

        // resolveIntentUrl is evaluated only when a listener exists, because of short-circuit
        // evaluation.
        if (webViewListener != null && webViewListener.onInterceptIntent(activity, IntentUtils.resolveIntentUrl(activity, url), url)) {
            return true;
        }

        boolean handle = IntentUtils.openIfSupported(activity, url);
        if (handle) {
            return true;
        }

        final Uri uri = Uri.parse(url);
        if (onWebViewInterceptScheme(commonWebView, uri)) {
            return true;
        }

        if (SchemeUtils.isCommandScheme(url)) {
            handle = SchemeUtils.handleCommandScript(activity, commonWebView, uri, getMtCommandScriptListener());
            if (handle) {
                return true;
            }
        }

        // Scripts are tried in list order; a script that accepts the URI but returns false lets
        // the next one try.
        List<ScriptRegistry> scripts = ScriptRegistry.getScripts();
        for (ScriptRegistry script : scripts) {
            if (!script.accepts(commonWebView, uri)) {
                continue;
            }
            handle = script.handle(activity, commonWebView, uri);
            if (handle) {
                return true;
            }
        }

        if (onWebViewUnKnownScheme(commonWebView, uri)) {
            return true;
        }

        // Command scheme URLs that no handler took are consumed here rather than turned into a
        // view intent.
        if (SchemeUtils.isCommandScheme(url)) {
            return true;
        }

        // Last resort: a view intent is offered to the listener, whose return value is ignored,
        // and the URL counts as handled either way.
        Intent intent = IntentUtils.buildViewIntent(url);
        if (webViewListener != null) {
            webViewListener.onInterceptIntent(activity, intent, url);
        }

        return true;
    }

    /**
     * Null when no view is attached; callers either pass it on or check it first.
     */
    private WebViewProtocol getMtCommandScriptListener() {
        if (mCommonWebView != null) {
            return mCommonWebView.getMTCommandScriptListener();
        }
        return null;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri uri = request.getUrl();
            // Opaque URIs have no query to read, and Uri.getQueryParameter throws on them, so they
            // go straight to default handling.
            if (!uri.isHierarchical()) {
                return super.shouldInterceptRequest(view, request);
            }
            // A local_image_path parameter takes priority over a video parameter when both are
            // present.
            String path = uri.getQueryParameter("local_image_path");
            if (!TextUtils.isEmpty(path)) {
                WebResourceResponse response = shouldInterceptRequest(view.getContext(), uri, path);
                // The map replaces the response headers and lets any origin read the image.
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                response.setResponseHeaders(headers);
                return response;
            }

            path = uri.getQueryParameter("video");
            if (!TextUtils.isEmpty(path)) {
                return getLocalVideoResponse(view.getContext(), path, request.getRequestHeaders());
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a path outside the storage root, is logged
            // and the request falls back to default loading.
            WebViewUtils.logWarn(TAG, e.toString());
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Serves a local image, scaled down when width or height query values are given. Both values
     * become -1 when missing or not numeric, and an unknown extension falls back to image/jpeg.
     */
    private WebResourceResponse shouldInterceptRequest(Context context, Uri originUri, String path) throws Exception {
        WebViewUtils.logDebug(TAG, "shouldInterceptRequest " + originUri);

        int width = string2Int(originUri.getQueryParameter("width"));
        int height = string2Int(originUri.getQueryParameter("height"));
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "image/jpeg";
        }
        WebViewUtils.logDebug(TAG, "shouldInterceptRequest mimeType " + mimeType + ", width " + width + ", height " + height);
        // With no positive bound, the file is streamed unchanged.
        if (width <= 0 && height <= 0) {
            return new WebResourceResponse(mimeType, "UTF-8", openInputStream(context, path));
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        //先读取图片，判断需要设置的inSampleSize大小
        options.inJustDecodeBounds = true;
        // The bounds pass consumes its stream, so each decode opens the file again and closes it
        // through try-with-resources.
        try (InputStream boundsStream = openInputStream(context, path)) {
            BitmapFactory.decodeStream(boundsStream, null, options);
        }
        // Example: a 4000 by 3000 image with height=500 and no width gives ratios 4000 and 6, so
        // the sample size is 6.
        int sampleSize = computeSampleSize(options.outWidth, options.outHeight, width, height);
        WebViewUtils.logDebug(TAG, "shouldInterceptRequest sampleSize " + sampleSize);
        // A sample size of 1 or less means the image already fits the requested box, so the
        // original bytes are served.
        if (sampleSize <= 1) {
            return new WebResourceResponse(mimeType, "UTF-8", openInputStream(context, path));
        }

        //这次再真正地生成一个有像素的，经过缩放了的bitmap
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream decodeStream = openInputStream(context, path)) {
            bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
        }
        // A failed decode returns null, and the original file is served instead.
        if (bitmap == null) {
            return new WebResourceResponse(mimeType, "UTF-8", openInputStream(context, path));
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG stays PNG; every other type is re-encoded as JPEG at quality 100.
        if ("image/png".equals(mimeType)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        WebViewUtils.logDebug(TAG, "shouldInterceptRequest bytes " + byteArray.length);

        ByteArrayInputStream is = new ByteArrayInputStream(byteArray);

        return new WebResourceResponse(mimeType, "UTF-8", is);
    }

    /**
     * Takes the integer ratio of source size to requested size on each side and keeps the smaller
     * one, so neither decoded side falls below its bound. A bound of zero or less becomes 1, which
     * makes that ratio the full dimension and lets the other side decide. Example: 4000 by 3000
     * into 1000 by 1000 gives min(4, 3) = 3.
     */
    private static int computeSampleSize(int bitmapWidthPx, int bitmapHeightPx, int maxOutWidthPx, int maxOutHeightPx) {
        int widthRatio = bitmapWidthPx / Math.max(1, maxOutWidthPx);
        int heightRatio = bitmapHeightPx / Math.max(1, maxOutHeightPx);
        int sampleSize = Math.min(widthRatio, heightRatio);
        return sampleSize;
    }

    private InputStream openInputStream(Context context, String path) throws IOException {
        // Paths beginning with the content scheme name are opened through the ContentResolver and
        // skip the storage root test.
        if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        // Only files of the shared storage, where the pages' chosen and saved media lie, are served.
        String root = new File(StorageUtils.getStorageRoot(context)).getCanonicalPath() + File.separator;
        // Canonical paths resolve dot segments and symbolic links before the prefix test. The
        // trailing separator keeps a sibling directory whose name merely starts with the root's
        // name from matching.
        if (!new File(path).getCanonicalPath().startsWith(root)) {
            throw new FileNotFoundException(path);
        }
        return new FileInputStream(path);
    }

    /**
     * Returns -1 for empty or non-numeric input such as "abc", so callers treat the bound as
     * absent.
     */
    private int string2Int(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Answers a video request with a 206 response that starts at the byte offset in the Range
     * header, or at 0 without one. On success the stream is handed to the response; it is closed
     * here only when building the response fails.
     */
    private WebResourceResponse getLocalVideoResponse(Context context, String path, Map<String, String> requestHeaders) throws IOException {
        InputStream in = openInputStream(context, path);
        try {
            FileInputStream inputStream = (FileInputStream) in;
            String mimeType;
            if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
                mimeType = context.getContentResolver().getType(Uri.parse(path));
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "video/mp4";
            }
            // The byte count still readable from the freshly opened stream serves as the file
            // size.
            long fileSize = inputStream.available();

            long rangeStart = 0;
            String range = requestHeaders.get("Range");
            if (!TextUtils.isEmpty(range)) {
                // substring(6) drops the bytes= prefix; for bytes=200- the split yields [200], so
                // reading starts at byte 200. Only the start is read. A form like bytes=-500 makes
                // parseLong fail on the empty start, which ends in default loading.
                String subRange = range.substring(6);
                String[] split = subRange.split("-");
                if (split.length > 0) {
                    rangeStart = Long.parseLong(split[0]);
                }
            }
            // Moving the channel position skips the bytes before the range start without reading
            // them.
            inputStream.getChannel().position(rangeStart);
            Map<String, String> headers = new HashMap<>();
            // For a 1000-byte file and start 200: Content-Length is 800 and Content-Range is bytes
            // 200-999/1000.
            headers.put("Content-Length", String.valueOf(fileSize - rangeStart));
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Accept-Ranges", "bytes");
            headers.put("Content-Range", "bytes " + rangeStart + "-" + (fileSize - 1) + "/" + fileSize);

            WebViewUtils.logDebug(TAG, "getLocalVideoResponse range " + range + ", " + fileSize);
            WebViewUtils.logDebug(TAG, "getLocalVideoResponse responseHeaders " + headers);

            WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
            // The status is 206 even for requests without a Range header, where the range covers
            // the whole file.
            response.setStatusCodeAndReasonPhrase(206, "Partial Content");
            response.setResponseHeaders(headers);
            return response;
        } catch (IOException | RuntimeException e) {
            // Closes the stream only on failure and rethrows, so the caller's catch falls back to
            // default loading.
            in.close();
            throw e;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default implementation cancels the load; the log line only warns about it.
        super.onReceivedSslError(view, handler, error);
        WebViewUtils.logWarn(TAG, "call WebViewClient#onReceivedSslError; Current WebPage SSL has error. Don't ignore the problem by handler.proceed()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewUtils.logDebug(TAG, "onReceivedError 6.0-");
        // On M and later, the request-based overload below handles main-frame errors, so this one
        // acts only on older versions.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (handleReceivedError(view, errorCode, description, failingUrl)) {
                return;
            }
        }

        super.onReceivedError(view, errorCode, description, description);
    }

    /**
     * Shared error path for both overloads. Error -10 first retries the URL through progressJS,
     * and a URL handled there counts as no error. Otherwise the error flag is set, which
     * suppresses onPageSuccess until a later network, file or content page start. It returns false
     * so the caller still runs the default handling.
     */
    public boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewUtils.logWarn(TAG, "onReceivedError" + "[code:" + errorCode + "]:" + failingUrl);
        //-10 scheme UnSupport
        if (errorCode == -10 && progressJS(view, failingUrl)) {
            WebViewUtils.logDebug(TAG, "progressJS success");
            return true;
        }

        mReceiveError = true;

        if (getWebViewListener() != null) {
            getWebViewListener().onPageError(view, errorCode, description, failingUrl);
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        WebViewUtils.logDebug(TAG, "onReceivedError 6.0+");
        // Only main-frame errors reach handleReceivedError; subresource failures go straight to
        // the default handling and leave the flag alone.
        if (request != null && request.isForMainFrame()) {
            // -1 and an empty description remain when the error object is absent.
            int errorCode = -1;
            String description = "";
            if (error != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCode = error.getErrorCode();
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    description = String.valueOf(error.getDescription());
                }
            }

            Uri failingUri = request.getUrl();
            // Falls back to the view's current URL when the request carries none; this path needs
            // a view to be attached.
            String failingUrl = failingUri != null ? failingUri.toString() : mCommonWebView.getUrl();

            if (handleReceivedError(view, errorCode, description, failingUrl)) {
                return;
            }
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Tells whether a load error was recorded since the last page start of a network, file or
     * content URL.
     */
    public boolean isReceiveError() {
        return mReceiveError;
    }

    /**
     * Listener hook that lets the host take a URI before the built-in command and script handlers;
     * false without a listener.
     */
    private boolean onWebViewInterceptScheme(CommonWebView view, Uri uri) {
        return getWebViewListener() != null && getWebViewListener().onInterruptExecuteScript(view, uri);
    }

    /**
     * Hook tried after every built-in handler has declined; false without a listener.
     */
    private boolean onWebViewUnKnownScheme(CommonWebView view, Uri uri) {
        return getWebViewListener() != null && getWebViewListener().onExecuteUnKnownScheme(view, uri);
    }

    /**
     * Looked up on every call, so a listener swapped on the view takes effect at once; null when
     * no view is attached.
     */
    private WebViewListener getWebViewListener() {
        if (mCommonWebView != null) {
            return mCommonWebView.getCommonWebViewListener();
        }
        return null;
    }

}
