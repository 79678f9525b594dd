package lib.core.pay;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.pay.IAPConstans;

import pay.api.PayLauncher;

/**
 * Pays an order from a pay uri, e.g. {@code ...?order_id=1&pay_mode=subscribe&platform=weixin}:
 * with a platform it pays at once, without one it shows the cashier. The screen closes with the
 * flow (event 258); a uri without an order posts a failed result.
 */
public final class PayUriHandler {

    public static void processUri(FragmentActivity activity, Uri uri) {
        String orderId = uri == null ? null : uri.getQueryParameter("order_id");
        if (TextUtils.isEmpty(orderId)) {
            PayLauncher.showFailure(21, "pay uri without order: " + uri, 101, true);
            return;
        }
        IAPConstans.PayMode mode = payMode(uri.getQueryParameter("pay_mode"));
        String platform = uri.getQueryParameter("platform");
        if ("alipay".equals(platform)) {
            PayLauncher.payImmediately(activity, orderId, mode, IAPConstans.PayPlatform.ALI, uri.getQueryParameter("callback"));
        } else if ("weixin".equals(platform)) {
            PayLauncher.payImmediately(activity, orderId, mode, IAPConstans.PayPlatform.WECHAT, uri.getQueryParameter("callback"));
        } else {
            PayLauncher.requestPayChannel(activity, orderId, true, mode);
        }
    }

    static IAPConstans.PayMode payMode(String value) {
        if ("subscribe".equals(value)) return IAPConstans.PayMode.SUBSCRIBE;
        if ("pay_subscribe".equals(value)) return IAPConstans.PayMode.PAY_SUBSCRIBE;
        return IAPConstans.PayMode.PAY;
    }
}
