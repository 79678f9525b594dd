/*
 * Answers the page's network-type query: it detects the active connection and posts a
 * MTJs.postMessage result carrying the handler id, platform "android" and the type.
 */
package app.webview.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;

import app.webview.media.WebViewUtils;

import org.json.JSONObject;

public class NetworkTypeScript extends BaseScript {

    /**
     * 获取网络类型，结果通过 MTJs.postMessage 返回：
     * 			platform : android
     * 			type : wifi 4g 3g 2g others 0
     */
    public NetworkTypeScript(Activity activity, CommonWebView mTopWebView, Uri protocolUri) {
        super(activity, mTopWebView, protocolUri);
    }

    @Override
    public boolean execute() {
        String handlerCode = getHandlerCode();
        // The handler falls back to "0" when the page sent none, so a reply is always posted.
        String jsScript = buildResultScript(handlerCode, getNetworkType());
        if (!TextUtils.isEmpty(jsScript)) {
            doJsPostMessage(jsScript);
        }
        return true;
    }
    public final String buildResultScript(String handlerCode, String networkType) {
        // For handler "3" and type "wifi" this gives
        // javascript:MTJs.postMessage({handler:3,result:{platform:'android',type:"wifi"}}); an
        // empty type is sent as "0".
        return "javascript:MTJs.postMessage({handler:" + toJsLiteral(handlerCode) + ",result:{platform:'android',type:" + JSONObject.quote(TextUtils.isEmpty(networkType) ? "0" : networkType) + "}});";
    }

    private static String toJsLiteral(String value) {
        // Numeric handlers stay bare and all other text is quoted, the same rule as BaseScript's
        // private helper.
        if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @Override
    public boolean isNeedProcessInterval() {
        // Queries may repeat freely, so no interval handling is requested.
        return false;
    }

    @SuppressLint("NewApi")
    public String getNetworkType() {
        // Stays "0" with no connected network and also for connection types other than Wi-Fi and
        // mobile, for example Ethernet.
        String networkTypeValue = "0";
        ConnectivityManager connManager = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            networkTypeValue = "0";
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // WiFi is on
            networkTypeValue = "wifi";
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkSubType = 0;
            // From API 30 the subtype is read from TelephonyManager.getDataNetworkType, which
            // needs phone-state permission. A SecurityException is caught, the subtype stays 0
            // (NETWORK_TYPE_UNKNOWN) and the result is "others".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    networkSubType = telephonyManager.getDataNetworkType();
                }catch (Exception e){
                    WebViewUtils.logError("CommonWebView",e.toString(),e);
                }
            }else{
                networkSubType = netInfo.getSubtype();
            }
            // Older technologies map to "2g", EVDO, HSPA and UMTS families to "3g", and LTE to
            // "4g"; any other code, including NR, gives "others".
            switch (networkSubType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkTypeValue = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkTypeValue = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkTypeValue = "4g";
                    break;
                default:
                    networkTypeValue = "others";
                    break;
            }
            WebViewUtils.logDebug(TAG, "Network getSubtype : " + Integer.valueOf(networkSubType).toString());
        }
        WebViewUtils.logDebug(TAG, "Network Type : " + networkTypeValue);
        return networkTypeValue;
    }


}
