/*
 * A CommonWebView that, on construction, hides both scroll bars and turns off saving images on
 * long press, reports the device language tag as the page language, and layers WebConfig settings
 * over the parent's user agent setup.
 */
package com.renvozo.mtcpweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.renvozo.webview.core.CommonWebView;

import app.webbridge.WebConfig;
import app.image.util.DeviceUtils2;

public class SDKWebView extends CommonWebView {
    public SDKWebView(Context context) {
        this(context, null);
        initWebView();
    }

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    /**
     * 初始化webview
     */
    public void initWebView() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setIsCanSaveImageOnLongPress(false);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public String getWebLanguage() {
        return DeviceUtils2.getLanguageTag();
    }

    @Override
    public void setUserAgent(WebSettings ws) {
        super.setUserAgent(ws);
        // Runs after the parent's setup, so WebConfig acts on the settings the parent left.
        WebConfig.applySettings(ws);
    }
}
