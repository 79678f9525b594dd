package app.coroutine.scope;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;

/**
 * Chrome client of the web container: runs the page's file chooser through the hosting activity
 * (its result comes back through {@link #onActivityResult}), hands the page's script answers to the
 * view's {@link JavascriptExecutor} and tells when a page asks for full screen.
 */
public class CommonWebChromeClient extends WebChromeClient {

    /** Request code of the page's file chooser. */
    public static final int REQUEST_FILE_CHOOSER = 0x7c01;

    private CommonWebView commonWebView;
    private ValueCallback<Uri[]> filePathCallback;

    public void setCommonWebView(CommonWebView commonWebView) {
        this.commonWebView = commonWebView;
    }

    public CommonWebView getCommonWebView() {
        return commonWebView;
    }

    /**
     * The page's answers to scripts run through the view's {@link JavascriptExecutor}
     * (prompt("MTJs:commonJsExecute#id", value)) go back to the script that asked; other prompts are
     * the page's own.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (commonWebView != null && JavascriptExecutor.isJsExecuteUrl(message)
                && commonWebView.jsExecutor.handleResponse(message, defaultValue)) {
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        Activity activity = findActivity(webView.getContext());
        if (activity == null) {
            return false;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            Intent chooser = Intent.createChooser(params.createIntent(),
                    activity.getString(R.string.meitu_webview_choose_file));
            activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            filePathCallback = null;
            return false;
        }
    }

    /** Hands the chosen files to the page; other request codes are not the chooser's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        onWebViewRequestFullScreen(true);
    }

    @Override
    public void onHideCustomView() {
        onWebViewRequestFullScreen(false);
    }

    /** The page entered (true) or left (false) full screen, e.g. a playing video. */
    public void onWebViewRequestFullScreen(boolean requestFullScreen) {
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
