/*
 * Defines the steps each payment channel implements; RequestData is the type executePay receives,
 * which is String for Alipay and WxpayParamsInfo for WeChat.
 */
package pay.core.channel;

import androidx.annotation.RestrictTo;

import g.p.r.c.network.ApiCallback;

/**
 * 发起支付
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PayHandler<RequestData> {

    boolean isSdkAvailable();

    /** 对应的接口方法名 */
    String getRequestName();

    /**
     * App 调用支付参数接口获取支付参数
     */
   void requestPayParams(ApiCallback callback);

    void start();

    /**
     * 根据后台生成的订单信息拉起支付
     */
    void executePay(RequestData data);

    /** 支付开始前的操作 */
    void beforePay();
}
