/*
 * Lets a web page turn the window's FLAG_SECURE on or off and reports the outcome. run requests
 * the page's parameters through ScreenShotRequestCallback. That callback either answers at once or
 * calls setWindowSecure with the activity saved in activity3. Each outcome goes back through
 * callbackResult, which posts a map holding "result" and an optional "msg" to the page's handler.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;
import app.image.util.SdkLog;

import java.util.HashMap;

/**
 * 设置窗口是否安全的 FLAG_SECURE
 * 安全的 FLAG_SECURE：防录屏、不展示窗口内容到系统截屏、不出现在最近任务列表的预览图中
 */
public class ScreenShotCommand extends BaseJsCommand {

    public ScreenShotCommand(@NonNull Activity activity,
        @NonNull CommonWebView webView, @NonNull Uri protocolUri) {
        super(activity, webView, protocolUri);
        // The activity is kept in a public field so ScreenShotRequestCallback can pass it to
        // setWindowSecure later.
        activity3 = activity;
    }

    public Activity activity3;

    @Override
    public void run() {
        requestParams(new ScreenShotRequestCallback(this, Model.class));
    }

    /**
     * "msg" is added only for non-null, non-empty text. Success replies therefore carry "result"
     * alone.
     */
    public final void callbackResult(boolean result, String msg) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("result", result);
        if (msg != null && !msg.isEmpty()) {
            map.put("msg", msg);
        }
        postJs(JsScripts.buildPostMessage(getHandlerCode(), map));
    }


    /**
     * model must be non-null, because model.secure is read in the log line before any check. A
     * null activity returns without any reply to the page.
     */
    public final void setWindowSecure(Activity activity, ScreenShotCommand.Model model) {
        SdkLog.debug("ScreenShotCommand", "setWindowSecure: activity: " + activity + " model.secure: " + model.secure);
        if (activity == null) {
            return;
        }

        try {
            Window window = activity.getWindow();
            if (model.secure) {
                SdkLog.debug("ScreenShotCommand", "添加 FLAG_SECURE ");
                // Setting a flag that is already present, or clearing one that is already absent,
                // still counts as success. Each of the four branches inside the try reports true.
                if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                    SdkLog.debug("ScreenShotCommand", "已包含 FLAG_SECURE ");
                    callbackResult(true, null);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    callbackResult(true, null);
                }
            } else {
                SdkLog.debug("ScreenShotCommand", "移除 FLAG_SECURE ");
                if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                    SdkLog.debug("ScreenShotCommand", "已移除 FLAG_SECURE");
                    callbackResult(true, null);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    callbackResult(true, null);
                }
            }
        } catch (Throwable t) {
            SdkLog.debug("ScreenShotCommand", "throwable: " + t);
            callbackResult(false, t.getMessage());
        }
    }

    /**
     * 提供给 JSBridge 调用的数据 model
     * secure 为 true 是禁止屏幕内容展示到系统截屏和录屏
     * secure 为 false，清除状态
     */
    public static class Model implements UnProguard {

        /**
         * Starts as true, so a Model created through its constructor without this field set asks
         * for the secure flag.
         */
        public boolean secure = true;

    }

}
