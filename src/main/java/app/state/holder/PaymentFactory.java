/*
 * Picks the pay handler for a platform and pay mode, and passes the activity and order id
 * unchanged to that handler's constructor. createPaymentByPlatform sends ALI to the Alipay branch
 * and WECHAT to the WeChat branch. Each branch maps PAY_SUBSCRIBE, SUBSCRIBE and every other mode
 * to one of three handlers.
 */
package app.state.holder;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.renvozo.pay.IAPConstans;

import pay.core.channel.AlipayPayHandler;
import pay.core.channel.AlipaySubscribeAuthHandler;
import pay.core.channel.AlipaySubscribePayHandler;
import pay.core.channel.PayHandler;
import pay.core.channel.WxPayHandler;
import pay.core.channel.WxSubscribeAuthHandler;
import pay.core.channel.WxSubscribePayHandler;

/**
 * 用于创建相应的支付渠道
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PaymentFactory {

    /**
     * Returns null for any platform other than ALI or WECHAT, null included, so callers must check
     * the result before using it.
     */
    public static PayHandler<?> createPaymentByPlatform(IAPConstans.PayPlatform platform, IAPConstans.PayMode payMode, Activity activity, String orderId) {
        if (platform == IAPConstans.PayPlatform.ALI) {
            return createPaymentByMode(payMode, activity, orderId);
        } else if (platform == IAPConstans.PayPlatform.WECHAT) {
            return createWechatPaymentByMode(payMode, activity, orderId);
        }
        return null;
    }

    /**
     * In the Alipay branch, any mode that is not PAY_SUBSCRIBE or SUBSCRIBE, null included, falls
     * through to the plain AlipayPayHandler.
     */
    public static PayHandler<?> createPaymentByMode(IAPConstans.PayMode payMode, Activity activity, String orderId) {
        if (payMode == IAPConstans.PayMode.PAY_SUBSCRIBE) {
            return new AlipaySubscribePayHandler(activity, orderId);
        } else if (payMode == IAPConstans.PayMode.SUBSCRIBE) {
            return new AlipaySubscribeAuthHandler(activity, orderId);
        } else {
            return new AlipayPayHandler(activity, orderId);
        }
    }

    /**
     * Uses the same mode mapping as createPaymentByMode, but with the WeChat handlers; for
     * example, a null mode yields a WxPayHandler.
     */
    public static PayHandler<?> createWechatPaymentByMode(IAPConstans.PayMode payMode, Activity activity, String orderId) {
        if (payMode == IAPConstans.PayMode.PAY_SUBSCRIBE) {
            return new WxSubscribePayHandler(activity, orderId);
        } else if (payMode == IAPConstans.PayMode.SUBSCRIBE) {
            return new WxSubscribeAuthHandler(activity, orderId);
        } else {
            return new WxPayHandler(activity, orderId);
        }
    }
}
