/*
 * Opens a url requested by a web page, either in the host's in-app page through the listener's
 * onToggle or in an external browser. execute passes a WebViewRequestCallback to requestParams,
 * and that callback calls openWebView with the parsed model. A reply is then posted to the page:
 * an error code when a local page's path does not exist, otherwise the default command response.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.io.FileUtils;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.js.ToggleConfig;

import java.util.HashMap;

public class MTCommandOpenWebViewScript extends BaseScript {

    public MTCommandOpenWebViewScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new WebViewRequestCallback(this, Model.class));
        return true;
    }

    public void openWebView(Model model) {
        String url = model.url;
        int type = model.type;
        // Any type other than 1 or 2 is treated as 1, the in-app page.
        if (type != 1 && type != 2) {
            type = 1;
        }
        switch (type) {
            case 1:
                //inclosure，内部浏览器打开
                ToggleConfig shareConfig = new ToggleConfig();
                shareConfig.showShareButton = model.show_shareButton;
                shareConfig.enabled = !model.hideHeader;
                // The header shows unless hideHeader is set, and the data map is passed as JSON
                // text.
                openWebViewPage(model.islocal, url, toJson(model.data), shareConfig);
                break;
            case 2:
                //OUT, 外部浏览器
                Activity activity = getActivity();
                // A missing activity or empty url skips the browser launch, but a reply is still
                // posted below.
                if (activity != null && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the url, the error is only printed.
                        e.printStackTrace();
                    }
                }
                break;
        }
        //如果是本地页面并无法在本地相应的路径中找到则告诉前端失败
        if (model.islocal && !FileUtils.exists(model.url)) {
            doJsPostMessage(JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110));
        } else {
            doJsPostMessage(getDefaultCmdJsPost());
        }
    }

    /**
     * Does nothing without both a listener and an activity.
     */
    public void openWebViewPage(boolean islocal, String url, String data, ToggleConfig shareConfig) {
        Activity activity = getActivity();
        if (mCommandScriptListener != null && activity != null) {
            mCommandScriptListener.onToggle(activity, islocal, url, data, shareConfig);
        }
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {
        /**
         * inclosure, 内部浏览器打开网页（默认）
         * out, 默认浏览器打开网页（system外部浏览器）
         */
        public int type;

        /**
         * 打开的连接地址
          */
        public String url;

        /**
         * 是否显示分享按钮
         */
        public boolean show_shareButton;

        /**
         * 是否为本地页面
         */

        public boolean islocal;

        public HashMap data;

        public boolean hideHeader;
    }

}
