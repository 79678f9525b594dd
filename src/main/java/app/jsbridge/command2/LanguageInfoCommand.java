/*
 * Posts the device language tag, platform code and whether the build is not debuggable, as raw
 * fields of one postMessage call built by buildJs.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.webbridge.WebConfig;
import app.image.util.DeviceUtils2;

import java.util.HashMap;

public class LanguageInfoCommand extends BaseJsCommand {

    public LanguageInfoCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        HashMap<String, String> map = new HashMap<>();
        // buildJs pastes values raw, so "en-US" is quoted here to become language:'en-US', while
        // local goes in unquoted and app_normal_mode becomes bare true or false.
        map.put("language", "'" + DeviceUtils2.getLanguageTag() + "'");
        map.put("local", DeviceUtils2.getPlatformCode());
        map.put("app_normal_mode", String.valueOf(WebConfig.isDebuggable() == false));
        String js = buildJs(map);
        postJs(js);
    }

    @Override
    public void onEvent(@NonNull Object msg) {

    }
}
