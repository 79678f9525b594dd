/*
 * Checks purchase parameters for GooglePurchaseCommand and starts a purchase through
 * PurchaseCaller. It returns without any reply when the activity is null or finishing, or when the
 * model is null.
 */
package com.renvozo.finance.jsbridge;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.sdk.caller.PurchaseCaller;
import app.sdk.listener.PurchaseListener;
import app.core.util.LogUtils;
import app.webview.js.BaseScript;

public class PurchaseLoader extends BaseScript.ParamCallback<GooglePurchaseCommand.Model> {

    public final GooglePurchaseCommand command;

    public PurchaseLoader(GooglePurchaseCommand command, Class<GooglePurchaseCommand.Model> cls) {
        command.super(cls);
        this.command = command;
    }

    @Override
    public void onReceiveValue(GooglePurchaseCommand.Model model) {
        LogUtils.debug("MTFJavascriptCommand", "onReceiveValue: ");
        if (command.getActivity() == null || command.getActivity().isFinishing()) {
            return;
        }
        if (model == null) {
            return;
        }

        // Because && binds tighter than ||, this fails when either id is empty or when type is
        // neither 3 nor 4. For example, type 5 with both ids set is rejected with domain
        // MTFErrorDomain.
        if (TextUtils.isEmpty(model.orderID) || TextUtils.isEmpty(model.productID) || model.type != 3 && model.type != 4) {
            this.command.sendPurchaseResult(false, null, "MTFErrorDomain", null, null);
        } else {
            // The activity is cast to FragmentActivity, so any other activity type throws here.
            // The order id is embedded in a small JSON string passed as the last text argument.
            PurchaseCaller.callGooglePurchase((FragmentActivity) command.getActivity(), model.productID, 13, model.type, "{\"biz_order_id\":\"" + model.orderID + "\"}", new PurchaseListener() {
                
            });
        }
    }
}
