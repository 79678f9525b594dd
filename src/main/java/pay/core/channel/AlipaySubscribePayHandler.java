/*
 * Signs and pays a recurring order in one Alipay step. It keeps AlipayPayHandler's payV2 call and
 * status mapping, and changes only the parameter request, the request name, the message prefix and
 * the log line.
 */
package pay.core.channel;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.renvozo.pay.internal.network.request.PaySubscribeParamsRequest;

import app.pay.errors.PayLog;
import g.p.r.c.network.ApiCallback;
import pay.analytics.CashierAnalytics;

/**
 * 支付宝连续包月：签约并支付
 * 与{@link AlipaySubscribeAuthHandler}的区别在于，接口不同
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlipaySubscribePayHandler extends AlipayPayHandler {

    public AlipaySubscribePayHandler(Activity activity, String orderId) {
        super(activity, orderId);
    }

    /**
     * App 调用续费页面参数接口获取续费页面参数
     *
     * @param callback
     */
    @Override
    public void requestPayParams(ApiCallback callback) {
        // Uses the subscription endpoint where the parent uses PayParamsRequest; the answer still
        // feeds the inherited Alipay flow.
        new PaySubscribeParamsRequest(orderId, getChannelName()).postPaySubscribeParams(activityRef.get(), callback);
    }

    @Override
    public String getRequestName() {
        return "PaySubscribeParamsRequest";
    }

    /**
     * Relabels result messages, for example "alipaysubscribe success: ...", while the request
     * still sends channel "alipay".
     */
    @Override
    public String getChannelName2() {
        return "alipaysubscribe";
    }

    @Override
    public void beforePay() {
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step4 调用支付宝订阅签约并支付接口---------------");
        }
        CashierAnalytics.reportStartThirdPay();
    }


}
