package account.api;

import android.app.Activity;

import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.open.PlatformToken;
import com.renvozo.library.account.protocol.MeltaZaJsFunLoginAuth;
import com.renvozo.webview.core.CommonWebView;

import org.json.JSONObject;

public class JsLoginHelper {

    /**
     * Silently does nothing if activity, webView or platformToken is null. platform and
     * loginRequest are passed on unchecked, and MeltaZa passes a null loginRequest.
     */
    public static void dispatchLoginAuth(Activity activity, CommonWebView webView,
                                         PlatformToken platformToken, MeltaZaPlatform platform,
                                         int loginRequestCode, JSONObject loginRequest) {
        if (activity != null
                && webView != null && platformToken != null) {
            MeltaZaJsFunLoginAuth.dispatchThirdPartyCallback(webView, loginRequestCode, platformToken, platform, loginRequest);
        }
    }

}
