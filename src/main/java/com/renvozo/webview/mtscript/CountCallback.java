/*
 * Routes a page's counting event to one of three receivers. When the app listener's
 * dismissAllDialogs() returns true, the event goes to the EventListener with a parsed count.
 * Otherwise it goes to the web view's page-log listener, or, if that is missing, to the
 * WebViewProtocol listener. The default reply follows unless the activity is gone.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.EventListener;
import app.webview.callback.WebViewProtocol;
import app.webview.js.BaseScript;

public class CountCallback extends BaseScript.ParamCallback<MTCommandCountScript.Model> {

    public final MTCommandCountScript script;

    public CountCallback(MTCommandCountScript script, Class<MTCommandCountScript.Model> c) {
        script.super(c);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandCountScript.Model data) {
        // Null data or an empty event id skips every receiver but still reaches the default reply.
        if (data != null && !TextUtils.isEmpty(data.eventId)) {
            Activity activity = script.getActivity();
            if (activity == null) {
                // Returns without posting any reply.
                return;
            }
            if (script.getAppCommandScriptListener().dismissAllDialogs()) {
                EventListener eventListener = script.getEventListener();

                if (eventListener != null) {
                    // type carries the count as text: "3" gives 3, while null or "abc" make
                    // parseInt throw and keep the default of 1.
                    int count = 1;
                    try {
                        count = Integer.parseInt(data.type);
                    } catch (Exception e) {
                        // 解析失败时保持默认值1
                    }

                    eventListener.onScriptEvent(count,0, data.eventId, data.attributes);
                }
            } else {
                CommonWebView webView = script.getWebView();
                if (webView != null && webView.getWebPageLogEventListener() != null) {
                    // This path passes type to the listener unparsed.
                    webView.getWebPageLogEventListener().execute(activity, data.eventId, data.attributes, data.type);
                } else {
                    WebViewProtocol scriptListener = script.mCommandScriptListener;
                    if (scriptListener != null) {
                        scriptListener.openWithParams(activity, data.eventId, data.attributes);
                    }
                }
            }

        }
        script.doJsPostMessage(script.getDefaultCmdJsPost());
    }
}
