/*
 * Signs a WeChat recurring agreement without paying: it requests subscription parameters and opens
 * a WXOpenBusinessWebview request that carries the server's pre_entrustweb_id.
 */
package pay.core.channel;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.renvozo.pay.internal.network.bean.WxpayParamsInfo;
import com.renvozo.pay.internal.network.request.PaySubscribeParamsRequest;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;

import app.pay.errors.PayLog;
import app.pay.errors.WeChatUtils;
import g.p.r.c.network.ApiCallback;
import pay.analytics.CashierAnalytics;

import java.util.HashMap;

/**
 * 微信-连续包月：仅签约
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WxSubscribeAuthHandler extends AbstractWxPayHandler {

    public WxSubscribeAuthHandler(Activity activity,String orderId) {
        super(activity,orderId);
    }

    /**
     * App 调用续费页面参数接口获取续费页面参数
     *
     * @param callback
     */
    @Override
    public void requestPayParams(ApiCallback callback) {
        // Uses the same endpoint as WxSubscribePayHandler; the two differ only in what executePay
        // sends.
        new PaySubscribeParamsRequest(orderId, getChannelName()).postPaySubscribeParams(activityRef.get(), callback);
    }

    @Override
    public void executePay(WxpayParamsInfo data) {
        // Only pre_entrustweb_id is taken from the server data here; the app id was already read
        // in handleParams.
        WXOpenBusinessWebview.Req request = new WXOpenBusinessWebview.Req();
        request.businessType = 12; //签约业务号
        HashMap<String, String> queryInfo = new HashMap<>();
        queryInfo.put("pre_entrustweb_id", data.getPre_entrustweb_id());
        request.queryInfo = queryInfo;
        // As in WxPayHandler, a fresh API object registered with WeChatUtils.appId sends the
        // request, and no result event is posted here.
        wxApi = WeChatUtils.createWxApi(activityRef.get());
        wxApi.registerApp(WeChatUtils.appId);
        wxApi.sendReq(request);
    }

    @Override
    public String getRequestName() {
        return "SubscribeParamsRequest";
    }

    @Override
    public void beforePay() {
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step4 调用微信订阅只签约接口---------------");
        }
        CashierAnalytics.reportStartThirdPay();
    }

}
