/*
 * Carries the shared flow of the Alipay handlers. start checks the SDK and the activity, records
 * the start time and calls the subclass's requestPayParams with itself as the ApiCallback, so the
 * network answer arrives in onStart, onSuccess, onError or onApiError. onSuccess hands the Alipay
 * part of the response to handleParams, which reports the request outcome and schedules launchPay
 * through ExecutorUtils; launchPay then runs beforePay and executePay. Every outcome is posted
 * through EventPoster as a PayResultEvent or PayStateEvent, and timings are reported to
 * CashierAnalytics against startTime.
 */
package pay.core.channel;

import android.app.Activity;
import android.widget.Toast;

import com.renvozo.pay.R;
import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.event.PayStateEvent;
import com.renvozo.pay.internal.network.ApiException;
import com.renvozo.pay.internal.network.bean.AlipayParamsInfo;
import com.renvozo.pay.internal.network.bean.PaymentParamsInfo;

import app.pay.errors.EventPoster;
import app.pay.errors.ExecutorUtils;
import app.pay.errors.InnerEventPoster;
import app.pay.errors.PayLog;
import app.state.holder.StateHolder;
import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.response.ApiResponseHelper;
import pay.analytics.CashierAnalytics;
import pay.api.PayLauncher;

import java.lang.ref.WeakReference;

/**
 * <p>
 * {@link PayHandler} 的默认实现
 */

public abstract class AbstractPayHandler implements PayHandler<String>, ApiCallback<PaymentParamsInfo> {

    public long startTime;
    /**
     * Held weakly so the handler does not keep the activity alive; start and launchPay both check
     * get() again because the reference may clear while the request is in flight.
     */
    public final WeakReference<Activity> activityRef;
    public String orderId;

    public AbstractPayHandler(Activity activity, String orderId) {
        this.activityRef = new WeakReference<>(activity);
        this.orderId = orderId;
    }

    /**
     * Sent as the channel in the subclasses' parameter requests. AlipayPayHandler,
     * AlipaySubscribePayHandler and AlipaySubscribeAuthHandler do not override it, so they all
     * send "alipay".
     */
    public String getChannelName(){
        return "alipay";
    }

    /**
     * 支付
     */
    @Override
    public void start() {

        if (!isSdkAvailable()) {
            EventPoster.postEvent(new PayResultEvent(51, "")); // 未在jar包里包含支付sdk
            return;
        }

        // The start is reported and startTime is stamped before the activity check, and the
        // elapsed times in the callbacks count from this point.
        reportStart();
        startTime = System.currentTimeMillis();

        if (activityRef.get() == null){
            EventPoster.postEvent(new PayResultEvent(22, "activity not found"));
            return;
        }

        // Passing this makes the handler its own ApiCallback, so the request's outcome comes back
        // to the methods below.
        requestPayParams(this);

    }

    /**
     * api错误回调
     *
     * @param throwable
     */
    @Override
    public void onError(Throwable throwable) {
        // Request name, suffix and throwable message are joined without separators; for example, a
        // "timeout" message becomes "PayParamsRequest_onErrortimeout".
        EventPoster.postEvent(new PayResultEvent(10, getRequestName() + "_onError" + throwable.getMessage()));
        CashierAnalytics.reportOrderRequestEnd(System.currentTimeMillis() - startTime, false, 10, throwable.getMessage());
    }

    /**
     * api失败的回调，已经确定code
     *
     * @param apiException
     */
    @Override
    public void onApiError(ApiException apiException) {
        String httpMsg = apiException.getMessage();
        EventPoster.postEvent(new PayResultEvent(10, getRequestName() + "_onApiError" + httpMsg, apiException.code));
        // Only these two server codes show a long Toast built from the library's string resources;
        // the result event above is posted for every code.
        if (apiException.code == 205019) {
            Toast.makeText(PayLauncher.appContext,
                    PayLauncher.appContext.getString(R.string.mtpay_repeat_sub),
                    Toast.LENGTH_LONG).show();
        } else if (apiException.code == 205044) {
            Toast.makeText(PayLauncher.appContext,
                    PayLauncher.appContext.getString(R.string.mtpay_ios_already),
                    Toast.LENGTH_LONG).show();
        }

        CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, false, apiException.code, apiException.msg, apiException.httpCode);
    }

    /**
     * api开始请求
     */
    @Override
    public void onStart() {
        EventPoster.postEvent(new PayStateEvent(12, getRequestName() + "_onStart开始获取支付宝参数"));
    }

    /**
     * api请求完成
     */
    @Override
    public void onComplete() {
    }

    public void launchPay(final String data) {
        StateHolder.INSTANCE.setCurrentState(3);
        if (activityRef.get() == null){
            EventPoster.postEvent(new PayResultEvent(22, "activity not found"));
            return;
        }
        beforePay();
        // The Alipay handlers pass the raw order string with true, while AbstractWxPayHandler
        // passes JSON with false.
        CashierAnalytics.setPayInfo(data, true);
        executePay(data);
    }

    @Override
    public void onSuccess(PaymentParamsInfo payInfo) {
        handleParams(payInfo.getAlipay(),startTime);
    }

    public final void handleParams(final AlipayParamsInfo data, long startTime) {
        // The failure report pairs code 10 with ApiResponseHelper.successCode as the HTTP code,
        // because the call itself came back through onSuccess.
        if (data == null) {//没有数据
            EventPoster.postEvent(new PayResultEvent(10, "订单参数为空"));
            CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, false, 10, "订单参数为空",
                    ApiResponseHelper.successCode);
            return;
        }

        InnerEventPoster.postDismissLoading();

        try {
            final String content = data.getAlipay_content();
            EventPoster.postEvent(new PayStateEvent(11));
            CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, true, 0, null,
                    ApiResponseHelper.successCode);
            // launchPay, and executePay with it, runs inside the Runnable handed to ExecutorUtils
            // rather than on the thread that delivered the response.
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    launchPay(content);
                }
            });

        } catch (Exception e) {
            // Any exception in this block is logged and posted as a bare code 10 result.
            PayLog.logWarning(android.util.Log.getStackTraceString(e));
            EventPoster.postEvent(new PayResultEvent(10));
        }

    }

    public void reportStart() {
        CashierAnalytics.reportOrderRequestStart();
    }
}
