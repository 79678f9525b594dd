/*
 * Declares three pay server calls as Retrofit form POSTs. Each sends its map as url-encoded fields
 * to a path relative to the client's base url and returns a Call of ObjectResponse, which runs
 * only once enqueued or executed. The params and subscribe params calls share PaymentParamsInfo.
 */
package com.renvozo.pay.internal.network.api;

import com.renvozo.pay.internal.network.bean.PayChannelInfo;
import com.renvozo.pay.internal.network.bean.PaymentParamsInfo;
import com.renvozo.pay.internal.network.response.base.ObjectResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The pay server's calls.
 */
public interface MTApiService {

    @FormUrlEncoded
    @POST("pay/channel.json")
    Call<ObjectResponse<PayChannelInfo>> payChannel(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/params.json")
    Call<ObjectResponse<PaymentParamsInfo>> payParams(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/subscribe_params.json")
    Call<ObjectResponse<PaymentParamsInfo>> subscribeParams(@FieldMap Map<String, String> params);
}
