/*
 * Signs an Alipay recurring-deduction agreement without paying. requestPayParams fetches signing
 * parameters with PaySubscribeParamsRequest, and the inherited flow passes the resulting string to
 * executePay, which opens OpenAuthTask with it under "sign_params". The SDK answers later through
 * the static authCallback. The callback turns the result code into a PayResultEvent; for code 9000
 * it also checks the JSON in the returned Bundle with isSuccessJson and isCancelJson. It then logs
 * the end.
 */
package pay.core.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.alipay.sdk.app.OpenAuthTask;
import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.internal.network.request.PaySubscribeParamsRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.errors.EventPoster;
import app.pay.errors.PayLog;
import g.p.r.c.network.ApiCallback;
import pay.analytics.CashierAnalytics;

/**
 * 支付宝连续包月：仅签约
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlipaySubscribeAuthHandler extends AbstractPayHandler {

    /**
     * The callback is static and shared by every instance, and it reads no handler fields, so the
     * event it posts depends only on what the SDK returns.
     */
    public static OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String memo, Bundle bundle) {
            StringBuilder stringBuilder = new StringBuilder();
            // The message lists the code, the memo and every Bundle entry, for example "
            // resultCode: 4001 memo: m key: k value: v".
            stringBuilder.append(" resultCode: ").append(resultCode).append(" memo: ").append(memo);
            if (bundle != null && bundle.keySet() != null) {
                for (String key : bundle.keySet()) {
                    stringBuilder.append(" key: ").append(key).append(" value: ").append(bundle.get(key));
                }
            }
            String message = stringBuilder.toString();

            switch (resultCode) {
                case 9000:
                    // Only code 9000 looks inside the Bundle. The agreement JSON must pass
                    // isSuccessJson to post 20 or isCancelJson to post 22; anything else,
                    // including a missing Bundle or key, posts 21.
                    String resultData = bundle == null ? null : bundle.getString("alipay_user_agreement_page_sign_response");
                    if (AlipaySubscribeAuthHandler.isSuccessJson(resultData)) {
                        EventPoster.postEvent(new PayResultEvent(20, "alisubscribe success: " + message));
                    } else if (AlipaySubscribeAuthHandler.isCancelJson(resultData)) {
                        EventPoster.postEvent(new PayResultEvent(22, "alisubscribe cancel: " + message));
                    } else {
                        EventPoster.postEvent(new PayResultEvent(21, "alisubscribe fail: " + message));
                    }
                    break;
                // The remaining codes are decided by the code alone: 5000 posts 21 with extra code
                // 103, 4000 posts 104, 4001 posts 50, and any other code posts 21.
                case 5000:
                    EventPoster.postEvent(new PayResultEvent(21, "alisubscribe duplex: " + message, 103));
                    break;
                case 4000:
                    EventPoster.postEvent(new PayResultEvent(104, "alisubscribe sys_err: " + message));
                    break;
                case 4001:
                    EventPoster.postEvent(new PayResultEvent(50, "alisubscribe not_installed: " + message));
                    break;
                default:
                    EventPoster.postEvent(new PayResultEvent(21, "alisubscribe default: " + message));
                    break;
            }

            // Logged on every branch, after the event has been posted.
            AlipaySubscribeAuthHandler.reportFinish();
        }
    };

    public AlipaySubscribeAuthHandler(Activity activity, String orderId) {
        super(activity, orderId);
    }

    /**
     * 是否包含第三方sdk
     */
    @Override
    public boolean isSdkAvailable() {
        try {
            Class.forName("com.alipay.sdk.app.OpenAuthTask");
            return true;
        } catch (Throwable e) {
            PayLog.logWarning(android.util.Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * App 调用续费页面参数接口获取续费页面参数
     *
     * @param callback
     */
    @Override
    public void requestPayParams(ApiCallback callback) {
        new PaySubscribeParamsRequest(orderId, getChannelName()).postPaySubscribeParams(activityRef.get(), callback);
    }

    /**
     * 拉起支付宝sdk
     */
    @Override
    public void executePay(String params) {
        // The outcome arrives later in authCallback rather than from this call.
        OpenAuthTask aliAuth = new OpenAuthTask(activityRef.get());
        Map<String, String> extraParams = new HashMap<>();
        // The whole parameter string from the server goes in as one entry under "sign_params".
        extraParams.put("sign_params", params);
        aliAuth.execute("mtpay_alipaysdk", OpenAuthTask.BizType.Deduct, extraParams, authCallback, true);
    }

    @Override
    public void beforePay() {
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step4 调用支付宝订阅只签约接口---------------");
        }
        CashierAnalytics.reportStartThirdPay();
    }

    /**
     * True only when the JSON has code "60001" and msg "user cancel". Empty input, malformed JSON
     * or a missing key (getString throws JSONException) all give false.
     */
    public static boolean isCancelJson(String payResult) {
        if (TextUtils.isEmpty(payResult)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(payResult);
            if (!TextUtils.equals(jsonObject.getString("code"), "60001")) {
                return false;
            }
            if (!TextUtils.equals(jsonObject.getString("msg"), "user cancel")) {
                return false;
            }
        } catch (JSONException ex) {
            PayLog.logWarning(android.util.Log.getStackTraceString(ex));
            return false;
        }
        return true;
    }

    /**
     * True only when code is "10000", msg is "Success" and status is "NORMAL". For example,
     * {"code":"10000","msg":"Success","status":"TEMP"} gives false, as do empty input, malformed
     * JSON and missing keys.
     */
    public static boolean isSuccessJson(String payResult) {
        if (TextUtils.isEmpty(payResult)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(payResult);
            if (!TextUtils.equals(jsonObject.getString("code"), "10000")) {
                return false;
            }
            if (!TextUtils.equals(jsonObject.getString("msg"), "Success")) {
                return false;
            }
            if (!TextUtils.equals(jsonObject.getString("status"), "NORMAL")) {
                return false;
            }
        } catch (JSONException ex) {
            PayLog.logWarning(android.util.Log.getStackTraceString(ex));
            return false;
        }
        return true;
    }

    public static void reportFinish() {
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step5 支付结束---------------");
        }
    }

    @Override
    public String getRequestName() {
        return "SubscribeParamsRequest";
    }
}
