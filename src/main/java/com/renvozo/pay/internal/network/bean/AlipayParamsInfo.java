package com.renvozo.pay.internal.network.bean;

/**
 * What Alipay needs for an order: the signed order string.
 */
public class AlipayParamsInfo {
    private String alipayContent;

    public String getAlipay_content() {
        return alipayContent;
    }
}
