package com.renvozo.pay;

/**
 * The pay library's choices: how an order is paid and through which platform.
 */
public final class IAPConstans {

    /** One-time payment, pay and sign a subscription, or sign only. */
    public enum PayMode {
        PAY, PAY_SUBSCRIBE, SUBSCRIBE
    }

    public enum PayPlatform {
        ALI, WECHAT
    }

    private IAPConstans() {
    }
}
