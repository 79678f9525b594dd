/*
 * Carries the platform and mode picked in the cashier as a bus event. Both are fixed at
 * construction and may be null, since the constructor does not check them; caller stays unset
 * until setCaller.
 */
package com.renvozo.pay.event;

import com.renvozo.pay.IAPConstans;

/**
 * The user picked a pay channel in the cashier.
 */
public class PayChannelEvent extends BaseBusEvent {
    private final IAPConstans.PayPlatform payPlatform;
    private final IAPConstans.PayMode payMode;

    public PayChannelEvent(IAPConstans.PayPlatform payPlatform, IAPConstans.PayMode payMode) {
        this.payPlatform = payPlatform;
        this.payMode = payMode;
    }

    public IAPConstans.PayPlatform getPayPlatform() {
        return payPlatform;
    }

    public IAPConstans.PayMode getPayMode() {
        return payMode;
    }

    @Override
    public String toString() {
        return "PayChannelEvent{" + payPlatform + ", " + payMode + "}";
    }
}
