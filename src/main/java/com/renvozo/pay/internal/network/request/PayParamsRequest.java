package com.renvozo.pay.internal.network.request;

import android.content.Context;

import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.HttpClient2;

/**
 * Asks the pay server for an order's one-time pay params on a channel (alipay, weixin).
 */
public class PayParamsRequest extends PayRequest {

    public PayParamsRequest(String orderId, String channel) {
        super(orderId);
        params.put("channel", channel);
    }

    public void postPayParams(Context context, ApiCallback<?> callback) {
        send(context, HttpClient2.getInstance().getService().payParams(params), callback, "PayParamsRequest");
    }
}
