/*
 * Base of the pay server requests. The constructor seeds params with order_id, and subclasses add
 * channel. send then adds the common params and the session before enqueuing the Retrofit call.
 */
package com.renvozo.pay.internal.network.request;

import android.content.Context;

import com.renvozo.pay.internal.network.request.params.CommonParamsUtils;
import com.renvozo.pay.internal.network.response.base.BaseResponse;

import app.state.holder.PayCache;
import g.p.r.c.network.ApiCallback;
import g.p.r.c.network.RequestPresenter;
import g.p.r.c.network.response.ApiResponseHelper;
import pay.api.PayLauncher;

import java.util.HashMap;

import retrofit2.Call;

/**
 * A call to the pay server for one order: the order id, the common params, and the answer handed to
 * the caller's callback.
 */
abstract class PayRequest {
    final HashMap<String, String> params = new HashMap<>();

    PayRequest(String orderId) {
        // A null order id is sent as an empty order_id, never left out.
        params.put("order_id", orderId == null ? "" : orderId);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    <T extends BaseResponse> void send(Context context, Call<T> call, ApiCallback callback, String tag) {
        // Falls back to PayLauncher.appContext; if both are null the common params are skipped,
        // but the call still goes out.
        Context app = context != null ? context : PayLauncher.appContext;
        if (app != null) CommonParamsUtils.addCommonParams(app, params);
        String session = PayCache.getInstance().getSessionId();
        // Only when a session id is cached; otherwise this step adds no app_id.
        if (session != null) params.put("app_id", session);
        ApiResponseHelper.enqueue(call, new RequestPresenter<Object>(context, callback, params, tag));
    }
}
