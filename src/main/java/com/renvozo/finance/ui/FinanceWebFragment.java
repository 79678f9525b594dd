/*
 * Web fragment for the finance pages. For its lifetime it registers a FinanceCommandFactory with
 * CommandRouter under the key mtf. It also sets a host SDK name and version, allows APK downloads
 * in its web view and reports page start, success and failure to StatHelper. newInstance passes
 * the launch parameters through the fragment arguments.
 */
package com.renvozo.finance.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebOnlineFragment;
import com.renvozo.webview.core.CommonWebView;

import app.finance.StatHelper;
import app.jsbridge.command.FinanceCommandFactory;
import app.jsbridge.dispatch.CommandFactory;
import app.webbridge.CommandRouter;

/**
 * 金融webViewFragment
 */
public class FinanceWebFragment extends WebOnlineFragment {

    /**
     * Holds the factory registered in onCreate; onDestroy needs this same instance to unregister
     * it.
     */
    public CommandFactory analyticsTracker;

    /**
     * The parameters go into the arguments Bundle under the key param, so LaunchWebParams must be
     * Serializable.
     */
    public static FinanceWebFragment newInstance(LaunchWebParams launchWebParams) {
        final FinanceWebFragment fragment = new FinanceWebFragment();
        final Bundle args = new Bundle();
        args.putSerializable("param", launchWebParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker = new FinanceCommandFactory();
        CommandRouter.registerCommand("mtf", analyticsTracker);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first so these values are already in place when the base class creates the
        // view.
        hostSdkName = "MTFSDK";
        hostSdkVersion = "1.6.7";
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void updateWebViewSetting(CommonWebView commonWebView) {
        // Nothing is applied while the fragment has no activity. A null web view only skips the
        // download flag.
        if (getActivity() != null) {
            if (commonWebView != null) {
                commonWebView.setIsCanDownloadApk(true);
            }
            configureWebView(getActivity(), commonWebView);
        }
    }

    public final void configureWebView(Context context, CommonWebView commonWebView) {
    }

    @Override
    public void onLoadPageSuccess(WebView webView, String url) {
        StatHelper.trackWebSuccess(webView, url);
    }

    @Override
    public void onLoadPageError(WebView webView, int errorCode, String description, String failingUrl) {
        // Only the failing URL is tracked; the error code and description are not passed on.
        StatHelper.trackWebFailed(failingUrl);
    }

    @Override
    public void onLoadPageStarted(WebView webView, String url, Bitmap bitmap) {
        StatHelper.trackWebStart(url);
    }

    @Override
    public boolean onPreExecuteScript(CommonWebView webView, Uri uri) {
        return super.onPreExecuteScript(webView, uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance that onCreate registered, and is skipped if none was
        // created.
        if (analyticsTracker != null) {
            CommandRouter.unregisterCommand("mtf", analyticsTracker);
        }
    }
}
