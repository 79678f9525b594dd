package com.renvozo.pay.internal.network.request;

import android.content.Context;

import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.HttpClient2;

/**
 * Asks the pay server which channels an order may be paid through.
 */
public class PayChannelRequest extends PayRequest {

    public PayChannelRequest(String orderId) {
        super(orderId);
    }

    public void postPayChannel(Context context, ApiCallback<?> callback) {
        send(context, HttpClient2.getInstance().getService().payChannel(params), callback, "PayChannelRequest");
    }
}
