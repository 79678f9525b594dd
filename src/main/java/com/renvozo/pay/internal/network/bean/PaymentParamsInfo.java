package com.renvozo.pay.internal.network.bean;

/**
 * The pay server's params for an order, for the channel asked for.
 */
public class PaymentParamsInfo {
    private AlipayParamsInfo alipay;
    private WxpayParamsInfo weixin;

    public AlipayParamsInfo getAlipay() { return alipay; }
    public WxpayParamsInfo getWeixin() { return weixin; }
}
