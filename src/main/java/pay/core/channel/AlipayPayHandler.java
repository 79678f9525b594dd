/*
 * Pays a one-off order through the Alipay SDK. requestPayParams asks the server for order
 * parameters under channel "alipay", and the inherited flow then calls executePay with the order
 * string. executePay runs PayTask.payV2, wraps the returned map in AlipayResult and maps its
 * resultStatus to a PayResultEvent. AlipaySubscribePayHandler reuses this payment call and mapping
 * with a different request and label.
 */
package pay.core.channel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.alipay.sdk.app.PayTask;
import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.internal.network.request.PayParamsRequest;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.pay.errors.EventPoster;
import app.pay.errors.PayLog;
import g.p.r.c.network.ApiCallback;
import pay.analytics.CashierAnalytics;

/**
 * 支付宝支付
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlipayPayHandler extends AbstractPayHandler {

    public AlipayPayHandler(Activity activity, String orderId) {
        super(activity, orderId);
    }

    /**
     * 是否包含第三方sdk
     */
    @Override
    public boolean isSdkAvailable() {
        try {
            // Probing for PayTask lets start post code 51 when the Alipay SDK is not packaged.
            Class.forName("com.alipay.sdk.app.PayTask");
            return true;
        } catch (Throwable e) {
            PayLog.logWarning(android.util.Log.getStackTraceString(e));
            return false;
        }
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
    public void executePay(final String data) {
        final PayTask aliPay = new PayTask(activityRef.get());
        // payV2 returns its outcome in the returned map, so the result is handled right here,
        // inside the Runnable that handleParams scheduled.
        Map<String, String> result = aliPay.payV2(data, true);
        final AlipayResult alipayResult = new AlipayResult(result);
        // Status strings map to result codes as follows: "9000" to 20, "4000" and unknown values
        // to 21, "6002" to 21 with extra code 23, "8000" to 24 and "6001" to 22. For example,
        // "6001" posts 22 with "alipay pay cancel: resultStatus={6001};memo={...};result={...}".
        switch (alipayResult.getResultStatus()) {
            case "4000"://失败
                EventPoster.postEvent(new PayResultEvent(21, getChannelName2() + " pay fail: " + alipayResult.toString()));
                break;
            case "8000"://结果确认中
                EventPoster.postEvent(new PayResultEvent(24, getChannelName2() + " handling: " + alipayResult.toString()));
                break;
            case "6001"://取消
                EventPoster.postEvent(new PayResultEvent(22, getChannelName2() + " pay cancel: " + alipayResult.toString()));
                break;
            case "6002"://连接错误
                EventPoster.postEvent(new PayResultEvent(21, getChannelName2() + " connect error: " + alipayResult.toString(), 23));
                break;
            case "9000"://成功
                EventPoster.postEvent(new PayResultEvent(20, getChannelName2() + " success: " + alipayResult.toString()));
                break;
            default:
                EventPoster.postEvent(new PayResultEvent(21, getChannelName2() + " default error: " + alipayResult.toString()));
                break;
        }
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step5 支付结束---------------");
        }
    }

    @Override
    public String getRequestName() {
        return "PayParamsRequest";
    }

    /**
     * Used only as the prefix of result messages. getChannelName stays "alipay" for the request,
     * so a subclass can relabel its messages without changing the channel it sends.
     */
    public String getChannelName2() {
        return "alipay";
    }

    @Override
    public void beforePay() {
        // launchPay calls this just before executePay, after the state has moved to 3, so the
        // third-party start is reported right before the SDK call.
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step4 调用支付宝一次性购买支付接口---------------");
        }
        CashierAnalytics.reportStartThirdPay();
    }

    /**
     * 支付结果
     */
    public static class AlipayResult {
        /**
         * 结果码
         */
        public String resultStatus;
        /**
         * 结果码说明
         */
        public String memo;
        /**
         * 支付结果信息
         */
        public String result;

        /**
         * Keeps only the resultStatus, result and memo entries and ignores any other keys; a null
         * map leaves all three fields null.
         */
        public AlipayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            Set<Entry<String, String>> entrys = rawResult.entrySet();
            for (Entry<String, String> entry : entrys) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = value;
                } else if (TextUtils.equals(key, "result")) {
                    result = value;
                } else if (TextUtils.equals(key, "memo")) {
                    memo = value;
                }
            }
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            // Missing fields print as null, for example
            // "resultStatus={9000};memo={null};result={null}".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("resultStatus={")
                    .append(resultStatus)
                    .append("};memo={")
                    .append(memo)
                    .append("};result={")
                    .append(result)
                    .append("}");
            return stringBuilder.toString();
        }
    }

}
