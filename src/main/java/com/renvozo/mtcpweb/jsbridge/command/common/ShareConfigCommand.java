/*
 * Passes the share panel settings a web page sends on to a JsExecuteListener supplied at
 * construction. run parses the page's parameters through ShareConfigRequestCallback, which reads
 * the Model fields and calls the listener. Nothing is posted back to the page.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;

/**
 * 设置分享组件的界面内容
 */
public class ShareConfigCommand extends BaseJsCommand {

    /**
     * Receives the page's share settings. ShareConfigRequestCallback does nothing when this is
     * null.
     */
    public JsExecuteListener shareHelper;

    public ShareConfigCommand(@NonNull FragmentActivity activity, @NonNull CommonWebView webView,
                              @NonNull Uri protocolUri, @NonNull JsExecuteListener shareHelper) {
        super(activity, webView, protocolUri);
        this.shareHelper = shareHelper;
    }

    @Override
    public void run() {
       requestParams(new ShareConfigRequestCallback(this, Model.class));
    }


    /**
     * 提供给 JSBridge 调用的数据 model
     */
    public static class Model implements UnProguard {

        /**
         * An integer switch: only 1 enables the share settings. Any other value, including the
         * default 0 when the field is absent, disables them.
         */
        public int enable;

        public String link;
        public String title;
        public String image;
        public String description;
        public String eventName;

        public Model() {
        }

        public Model(int enable, String link, String title, String image, String description, String eventName) {
            this.enable = enable;
            this.link = link;
            this.title = title;
            this.image = image;
            this.description = description;
            this.eventName = eventName;
        }
    }
}
