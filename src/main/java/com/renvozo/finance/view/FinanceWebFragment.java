/*
 * Web page fragment that sets its host SDK name and version before the base view is built. It
 * forwards page start, success and error events to EventReporter. It intercepts mtcommand URIs
 * with host deviceinfo and runs DeviceInfoCommand for them. Every other URI, including other
 * mtcommand hosts, goes to the base class.
 */
package com.renvozo.finance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.renvozo.finance.EventReporter;
import com.renvozo.finance.web.DeviceInfoCommand;
import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebOnlineFragment;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public class FinanceWebFragment extends WebOnlineFragment {

    /**
     * The launch params are stored as a serializable argument under the key "param".
     */
    public static FinanceWebFragment newInstance(LaunchWebParams params) {
        FinanceWebFragment webFragment = new FinanceWebFragment();
        Bundle args = new Bundle();
        args.putSerializable("param", params);
        webFragment.setArguments(args);
        return webFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before super.onCreateView, so the values are already in place while the base class
        // builds the view.
        hostSdkName = "MTFSDK";
        hostSdkVersion = "1.2.1";
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 更新网页配置
     */
    @Override
    public void updateWebViewSetting(CommonWebView webView) {
        // Skipped while the fragment has no activity, when getActivity returns null.
        if (getActivity() != null) {
            applyWebSettings(getActivity(), webView);
        }
    }

    /**
     * Empty and final, so the settings update does nothing beyond the activity check.
     */
    public final void applyWebSettings(Context context, CommonWebView webView) {
    }

    @Override
    public void onLoadPageStarted(WebView webView, String url, Bitmap favicon) {
        EventReporter.reportLoadStart(url);
    }

    @Override
    public void onLoadPageSuccess(WebView webView, String url) {
        EventReporter.reportLoadSuccess(webView, url);
    }

    @Override
    public void onLoadPageError(WebView webView, int errorCode, String description,
                                   String failingUrl) {
        EventReporter.reportLoadError(failingUrl);
    }

    @Override
    public boolean onPreExecuteScript(CommonWebView webView, Uri uri) {
        String scheme = uri.getScheme();
        if ("mtcommand".equalsIgnoreCase(scheme)) {
            if ("deviceinfo".equalsIgnoreCase(uri.getHost())) {
                new DeviceInfoCommand(getActivity(), webView, uri).start();
                return true;
            }
        }
        return super.onPreExecuteScript(webView, uri);
    }

}
