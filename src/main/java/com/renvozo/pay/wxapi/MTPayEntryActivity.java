/*
 * Receives the WeChat SDK's callback after a payment attempt, turns it into a PayResultEvent
 * posted through EventPoster, and then closes. The intent from onCreate or onNewIntent is handed
 * to IWXAPI, which parses it and calls back onResp on this handler. onResp maps pay responses by
 * error code to events, logs and reports every other response type to analytics, and always ends
 * by calling finish.
 */
package com.renvozo.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvozo.pay.event.PayResultEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import pay.analytics.CashierAnalytics;
import app.pay.errors.EventPoster;
import app.pay.errors.PayLog;
import app.pay.errors.WeChatUtils;

public class MTPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it already existing.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WeChatUtils.createWxApi(this);

        // The SDK reads the launch intent and dispatches to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);// must store the new intent unless getIntent() will return the old one
        Log.d("WXPayEntryActivity", "MTPayEntryActivity onNewIntent");
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            final int type = resp.getType();
            final int errCode = resp.errCode;
            final String errStr = resp.errStr;
            // Only pay responses produce an event; each branch posts exactly one, whose message
            // records the raw error code and the SDK's error string.
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                switch (errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        //支付成功
                        EventPoster.postEvent(new PayResultEvent(20, "errCode=" + errCode + ",errStr=success_" + errStr));
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //取消支付按钮，取消支付
                        EventPoster.postEvent(new PayResultEvent(22, "errCode=" + errCode + ",errStr=cancel_" + errStr));
                        break;
                    // Auth-denied and send-failed post the failure code 21 with an added second
                    // value, 25 and 23, which the other failure branches do not pass.
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        EventPoster.postEvent(new PayResultEvent(21, "errCode=" + errCode + ",errStr=auth error_" + errStr, 25));
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        EventPoster.postEvent(new PayResultEvent(21, "errCode=" + errCode + ",errStr=wxpay connect error_" + errStr, 23));
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        EventPoster.postEvent(new PayResultEvent(21, "errCode=" + errCode + ",errStr=pay fail_" + errStr));
                        break;
                    default:
                        EventPoster.postEvent(new PayResultEvent(21, "errCode=" + errCode + ",errStr=default_" + errStr));
                        break;
                }
            } else {
                // Non-pay responses post no event at all, so result listeners are not told about
                // them; they are only logged and reported to analytics.
                String errorMsg = ", errStr=" + errStr + ", " + resp.openId + "-" + resp.transaction;
                PayLog.logInfo("unknown type enter:" + type + ",errCode=" + errCode + errorMsg);
                CashierAnalytics.reportWxUnknownCallback(type,errCode,errorMsg);
            }
        } else {
            PayLog.logWarning("resp is null");
        }
        if(PayLog.isEnabled()){
            PayLog.logDebug("---------------step5 支付结束---------------");
        }
        // Reached on every path, including a null response, so the activity closes after each
        // callback.
        finish();
    }
}
