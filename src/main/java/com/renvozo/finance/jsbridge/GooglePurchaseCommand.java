/*
 * Starts an in-app purchase for the page through PurchaseLoader and formats the outcome as a
 * JavaScript reply.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command.FinanceJsCommand;
import app.core.util.LogUtils;

import java.util.HashMap;

public class GooglePurchaseCommand extends FinanceJsCommand {
    public GooglePurchaseCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri sourceUri) {
        super(activity, webView, sourceUri);
    }

    /**
     * The reply always includes result. It adds outPayID, domain, errorCode and errorDesc only
     * when the matching argument is non-null, so a bare failure sends just result and domain.
     */
    public final void sendPurchaseResult(boolean result, String transactionId, String errDomain, Integer errCode, String errMsg) {
        LogUtils.debug("MTFJavascriptCommand", "loadResult: ");
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        if (transactionId != null) {
            params.put("outPayID", transactionId);
        }
        if (errDomain != null) {
            params.put("domain", errDomain);
        }
        if (errCode != null) {
            params.put("errorCode", errCode);
        }
        if (errMsg != null) {
            params.put("errorDesc", errMsg);
        }
        postJs(buildJsCall(params));
    }

    @Override
    public void run() {
        requestParams(new PurchaseLoader(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String productID;
        public String orderID;
        /**
         * Defaults to 3. PurchaseLoader accepts only 3 or 4 and answers any other value with a
         * failure reply.
         */
        public int type = 3;
    }
}
