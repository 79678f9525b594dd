/*
 * Holds the cashier data read from the pay channel answer; the class has only getters, so its
 * fields are set by whatever deserializes it. Being Serializable with a fixed serialVersionUID, it
 * can be put into an Intent or Bundle.
 */
package com.renvozo.pay.internal.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cashier of an order: what is bought, its price and the channels the server offers.
 */
public class PayChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subject;
    private String price;
    private String symbol;
    private List<String> payment;
    private List<String> paymentShow;
    private String defaultPayChannel;
    private String alipayMarketingTip;
    private String weixinMarketingTip;

    public String getSubject() { return subject; }
    public String getPrice() { return price; }
    /**
     * Only symbol is defaulted: a missing symbol reads as "", while the other getters may return
     * null.
     */
    public String getSymbol() { return symbol == null ? "" : symbol; }
    public List<String> getPayment() { return payment; }
    public List<String> getPaymentShow() { return paymentShow; }
    public String getDefaultPayChannel() { return defaultPayChannel; }
    public String getAlipayMarketingTip() { return alipayMarketingTip; }
    public String getWeixinMarketingTip() { return weixinMarketingTip; }
}
