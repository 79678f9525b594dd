/*
 * A JavaScript bridge command whose run hands the activity to ShareDispatcher.dispatchShareStart.
 * The result arrives later through onEvent, which builds the answer from a map with buildJs and
 * sends it with postJs.
 */
package app.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.jsbridge.command.PopupBindPhoneCommand;
import com.renvozo.webview.core.CommonWebView;

import java.util.HashMap;

import app.jsbridge.command2.BaseJsCommand;
import app.share.ShareDispatcher;

/**
 * H5 "bindphone": starts the phone binding and answers the page with {"result": "true"|"false"}
 * once the account side posts its {@link PopupBindPhoneCommand.BindResultEvent}.
 */
public class BindPhoneCommand extends BaseJsCommand {

    public BindPhoneCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        ShareDispatcher.dispatchShareStart(getActivity());
    }

    @Override
    public void onEvent(@NonNull Object event) {
        // Events of any other type are ignored, so the page hears nothing until a bind result
        // arrives.
        if (event instanceof PopupBindPhoneCommand.BindResultEvent) {
            HashMap<String, String> params = new HashMap<>();
            // The page gets the strings "true" or "false", not a boolean.
            params.put("result", ((PopupBindPhoneCommand.BindResultEvent) event).success ? "true" : "false");
            postJs(buildJs(params));
        }
    }
}
