/*
 * Bridge command that answers the web page with the current login state.
 */
package app.jsbridge.command;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;

import app.finance.FinanceConfig;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class LoginInfoCommand extends BaseJsCommand {

    public LoginInfoCommand(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        // Login is judged only by whether the stored uid is empty. A uid of "" posts is_login
        // "false" with an empty uid, and any other uid posts "true". Both values are strings and
        // go back under the request's handler code.
        HashMap<String, String> map = new HashMap<>(2);
        String uid = FinanceConfig.getInstance().getUid();
        map.put("is_login", TextUtils.isEmpty(uid) ? "false" : "true");
        map.put("uid", uid);
        postJs(JsScripts.buildPostMessageWithData(getHandlerCode(), map));
    }
}
