package com.renvozo.pay.internal.network.request;

import android.content.Context;

import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.HttpClient2;

/**
 * Asks the pay server for an order's subscription (sign, or pay and sign) params on a channel.
 */
public class PaySubscribeParamsRequest extends PayRequest {

    public PaySubscribeParamsRequest(String orderId, String channel) {
        super(orderId);
        params.put("channel", channel);
    }

    public void postPaySubscribeParams(Context context, ApiCallback<?> callback) {
        send(context, HttpClient2.getInstance().getService().subscribeParams(params), callback,
                "SubscribeParamsRequest");
    }
}
