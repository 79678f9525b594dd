/*
 * Creates the WeChat API object with the static appId, so setAppId must run before createWxApi
 * reads it.
 */
package app.pay.errors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatUtils {

    public static String appId = "YOUR_WECHAT_APP_ID";

    public static int wxSupportApiLevel = 0;

    public static IWXAPI createWxApi(Context pContext) {
        return WXAPIFactory.createWXAPI(pContext, appId);
    }

    /**
     * 返回 true 表示已安装微信的 API 版本低于 570425345（结果在首次查询后缓存）
     */
    public static boolean isWxPayUnsupported(@NonNull IWXAPI iwxapi) {
        // Zero means not yet queried. If the app itself reports zero, the query repeats on every
        // call.
        if (wxSupportApiLevel == 0) {
            wxSupportApiLevel = iwxapi.getWXAppSupportAPI();
        }
        return wxSupportApiLevel < 570425345;
    }

    public static void setAppId(String appId) {
        WeChatUtils.appId = appId;
    }
}
