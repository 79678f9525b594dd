/*
 * Lets the page query Google Play product prices. run() hands parameters to PriceRequestCallback,
 * which builds and connects the BillingClient kept in billingClient and finally calls
 * sendPriceResult. sendPriceResult turns a billing response code into a status string and a
 * message, plus the product details for OK only. It posts them to the page under this command's
 * handler code, then ends the billing connection, so each query uses its own connection.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从Google商店请求产品价格
 */

public class GetGooglePriceCommand extends BaseJsCommand {
    /**
     * Set by PriceRequestCallback; stays null when the request is rejected before a client is
     * built.
     */
    public BillingClient billingClient;

    public GetGooglePriceCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void onEvent(@NonNull Object event) {

    }

    @Override
    public void run() {
        requestParams(new PriceRequestCallback(this, Model.class));
    }

    /**
     * 发送查询结果
     */
    public final void sendPriceResult(int errcode, List<Map<String, Object>> details) {
        HashMap<String, Object> params = new HashMap<>();
        // Status is the numeric code as a string, so OK becomes "0".
        params.put("status", errcode + "");
        switch (errcode) {
            // Only OK attaches the details list; every other code carries just a message.
            case BillingClient.BillingResponseCode.OK:
                params.put("data", details);
                params.put("msg", "获取价格信息成功");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                params.put("msg", "用户取消了操作。");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                params.put("msg", "服务不可用（例如，无网络）");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                params.put("msg", "Google Play 不支持此设备上的结算。");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                params.put("msg", "请求的商品不可用。");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                params.put("msg", "开发者错误（例如，传递了无效参数）。");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                params.put("msg", "一般错误。");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                params.put("msg", "商品已经拥有。");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                params.put("msg", "商品尚未拥有。");
                break;

            // Codes with no case here, such as the 12 sent for a request without product ids, get
            // the generic message.
            default:
                params.put("msg", "其他错误。");
                break;
        }
        postJs(JsScripts.buildPostMessage(getHandlerCode(), params));
        // Guarded because some replies are sent before any client exists or after the connection
        // has dropped.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public static class Model implements UnProguard {


        /**
         * productType "0" requests subscriptions; any other value requests in-app products.
         */
        public String[] productIds;
        public String productType;
    }
}
