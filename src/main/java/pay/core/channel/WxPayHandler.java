/*
 * Pays a one-off order through WeChat: it requests order parameters under channel "weixin" and
 * turns the returned WxpayParamsInfo into a PayReq sent through the WeChat API.
 */
package pay.core.channel;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.renvozo.pay.internal.network.bean.WxpayParamsInfo;
import com.renvozo.pay.internal.network.request.PayParamsRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.pay.errors.PayLog;
import app.pay.errors.WeChatUtils;
import g.p.r.c.network.ApiCallback;
import pay.analytics.CashierAnalytics;

/**
 * 微信支付
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WxPayHandler extends AbstractWxPayHandler {

    public WxPayHandler(Activity activity, String orderId) {
        super(activity, orderId);
    }

    /**
     * App 调用支付参数接口获取支付参数
     *
     * @param callback
     */
    @Override
    public void requestPayParams(ApiCallback callback) {
        new PayParamsRequest(orderId, getChannelName()).postPayParams(activityRef.get(), callback);
    }

    @Override
    public void executePay(WxpayParamsInfo data) {
        // Each PayReq field is copied from the matching server field; packageValue comes from
        // getPackageX.
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrepayid();
        request.nonceStr = data.getNoncestr();
        request.timeStamp = data.getTimestamp();
        request.packageValue = data.getPackageX();
        request.sign = data.getSign();
        // A new API object replaces the one made in start and is registered with
        // WeChatUtils.appId; handleParams calls setAppId with the server's app id before this
        // runs.
        wxApi = WeChatUtils.createWxApi(activityRef.get());
        wxApi.registerApp(WeChatUtils.appId);
        // No result event is posted here, and the return value of sendReq is not checked.
        wxApi.sendReq(request);
    }

    @Override
    public String getRequestName() {
        return "PayParamsRequest";
    }

    @Override
    public void beforePay() {
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step4 调用微信一次性购买支付接口---------------");
        }
        CashierAnalytics.reportStartThirdPay();
    }
}
