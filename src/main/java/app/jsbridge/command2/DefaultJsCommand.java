/*
 * Answers any request with a message holding only its handler code, e.g.
 * javascript:MPJs.postMessage({handler:"h"}); because buildJs with null params adds no fields;
 * events are ignored.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

/**
 * 默认命令：将handlerCode返回给前端
 */
public class DefaultJsCommand extends BaseJsCommand {


    public DefaultJsCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        String js = super.buildJs(null);
        postJs(js);
    }

    @Override
    public void onEvent(@NonNull Object msg) {

    }
}
