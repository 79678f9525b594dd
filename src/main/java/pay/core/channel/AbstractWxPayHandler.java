/*
 * Carries the shared flow of the WeChat handlers. start runs its checks in a fixed order (SDK
 * class present, activity alive, WeChat installed, pay supported) and posts a distinct result code
 * for the first one that fails. Only after all checks pass does it report the start and call
 * requestPayParams with itself as the callback. onSuccess passes the WeChat part of the response
 * to handleParams, which hands the app id to WeChatUtils and calls launchPay on the same thread;
 * launchPay then runs beforePay and the subclass's executePay.
 */
package pay.core.channel;

import android.app.Activity;

import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.event.PayStateEvent;
import com.renvozo.pay.internal.network.ApiException;
import com.renvozo.pay.internal.network.bean.PaymentParamsInfo;
import com.renvozo.pay.internal.network.bean.WxpayParamsInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.pay.errors.EventPoster;
import app.pay.errors.InnerEventPoster;
import app.pay.errors.JsonUtils;
import app.pay.errors.PayLog;
import app.pay.errors.WeChatUtils;
import app.state.holder.StateHolder;
import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.response.ApiResponseHelper;
import pay.analytics.CashierAnalytics;

import java.lang.ref.WeakReference;

/**
 * 微信支持
 */

public abstract class AbstractWxPayHandler implements PayHandler<WxpayParamsInfo>, ApiCallback<PaymentParamsInfo> {

    public final WeakReference<Activity> activityRef;
    public String orderId;
    public long startTime;
    /**
     * Set in start for the install and support checks; the subclasses' executePay replace it with
     * a new instance before sending.
     */
    public IWXAPI wxApi;

    public AbstractWxPayHandler(Activity activity, String orderId) {
        this.activityRef = new WeakReference<>(activity);
        this.orderId = orderId;
    }

    /**
     * 是否包含第三方sdk
     */
    @Override
    public boolean isSdkAvailable() {
        try {
            // Class.forName on the SDK class tells whether the SDK is on the classpath, and
            // catching Throwable turns linkage errors into false as well.
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            return true;
        } catch (Throwable e) {
            PayLog.logWarning(android.util.Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public void start() {

        // checkpoint 1: has third sdk?
        if (!isSdkAvailable()) {
            EventPoster.postEvent(new PayResultEvent(42, "")); // 未在jar包里包含支付sdk
            return;
        }

        if (activityRef.get() == null){
            EventPoster.postEvent(new PayResultEvent(22, "activity not found"));
            return;
        }

        // checkpoint 2: has installed wx?
        wxApi = WeChatUtils.createWxApi(activityRef.get());
        if (!wxApi.isWXAppInstalled()) {
            EventPoster.postEvent(new PayResultEvent(40));
            return;
        }

        // checkpoint 3: support wx pay?
        if (WeChatUtils.isWxPayUnsupported(wxApi)) {
            EventPoster.postEvent(new PayResultEvent(41));
            return;
        }

        // start action prepare 生成订单
        reportStart();
        startTime = System.currentTimeMillis();

        requestPayParams(this);
    }

    @Override
    public void onError(Throwable throwable) {
        EventPoster.postEvent(new PayResultEvent(10, getRequestName() + "_onError" + throwable.getMessage()));
        CashierAnalytics.reportOrderRequestEnd(System.currentTimeMillis() - startTime, false, 10, throwable.getMessage());
    }

    @Override
    public void onApiError(ApiException apiException) {
        // Unlike the Alipay path, no Toast is shown here; WeChat API errors only post code 10 with
        // the server code and report the timing.
        String httpMsg = apiException.getMessage();

        EventPoster.postEvent(new PayResultEvent(10, getRequestName() + "_onApiError" + httpMsg, apiException.code));
        CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, false, apiException.code, apiException.msg, apiException.httpCode);
    }

    @Override
    public void onStart() {
        EventPoster.postEvent(new PayStateEvent(12, getRequestName() + "_onStart开始获取微信支付参数"));
    }

    @Override
    public void onComplete() {
    }

    public void launchPay(WxpayParamsInfo data) {
        StateHolder.INSTANCE.setCurrentState(3);

        if (activityRef.get() == null){
            EventPoster.postEvent(new PayResultEvent(22, "activity not found"));
            return;
        }

        beforePay();
        // The parameters are serialized to JSON for analytics and passed with false, where the
        // Alipay handlers pass their raw string with true.
        CashierAnalytics.setPayInfo(JsonUtils.toJsonString(data), false);
        executePay(data);
    }
    @Override
    public void onSuccess(PaymentParamsInfo payInfo) {
        // getWeixin picks the WeChat part of the response; if that part is null, handleParams
        // takes its empty-data branch.
        handleParams(payInfo.getWeixin(), startTime);
    }

    public final void handleParams(final WxpayParamsInfo data, long startTime) {
        if (data == null) {//没有数据
            // Unlike the Alipay path, the empty-data event carries no message.
            EventPoster.postEvent(new PayResultEvent(10));
            CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, false, 10, "订单参数为空",
                    ApiResponseHelper.successCode);
            return;
        }

        InnerEventPoster.postDismissLoading();
        EventPoster.postEvent(new PayStateEvent(11));
        CashierAnalytics.reportOrderRequestEndWithCode(System.currentTimeMillis() - startTime, true, 0, null,
                ApiResponseHelper.successCode);
        // setAppId runs before launchPay, so it has already happened by the time executePay in the
        // subclasses registers WeChatUtils.appId.
        WeChatUtils.setAppId(data.getAppid());
        // Called directly rather than through ExecutorUtils, so executePay runs on the thread that
        // delivered the response.
        launchPay(data);

    }

    public void reportStart(){
        CashierAnalytics.reportOrderRequestStart();
    }

    /**
     * Sent as the channel in the subclasses' parameter requests.
     */
    public String getChannelName(){
        return "weixin";
    }
}
