/*
 * Collects common parameters for the current activity and posts them under the data field, each
 * value as a JSON string, e.g. {data:{"k":"v"},handler:"h"}.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge.dispatch.JsScripts;
import mtcp.web.params.CommonParamsBuilder;

import java.util.HashMap;

/**
 * 在返回的data字段中传入一些参数
 */
public class StatisticsCommand extends BaseJsCommand {

    public StatisticsCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        sendStatistics();
    }

    public final void sendStatistics() {
        HashMap<String, String> map = new HashMap<>();
        // The builder fills the map in place, and whatever it appends is what gets sent.
        CommonParamsBuilder.getInstance().appendParams(activity, map);
        String js = JsScripts.buildPostMessageWithData(getHandlerCode(), map);
        postJs(js);
    }
}
