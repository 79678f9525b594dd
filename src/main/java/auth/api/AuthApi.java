/*
 * Retrofit service for the phone verification flow: fetch an H5 page template, request a flow
 * allotment, send and check a captcha tied to a template id, fetch a red packet, send and check a
 * captcha keyed by a free-form param, and resolve a target URL. Each method returns an unexecuted
 * Call whose body is parsed as a BaseResponse wrapping a model, so the caller must execute or
 * enqueue it.
 */
package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.FlowAllotModel;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;
import com.renvozo.finance.features.auth.model.RedEnvelopeModel;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.features.auth.model.TargetURIModel;

import auth.model.EmptyResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every path starts with a slash, so Retrofit resolves it from the host root of the base URL and
 * drops any path the base URL has. Boolean login fields are sent as true or false, and a null
 * String field is left out of the form. getRedPacket alone is not form-encoded because it has no
 * fields, which Retrofit would reject.
 */
public interface AuthApi {

    /**
     * 查询H5模板
     */
    @POST("/api/phone/tpl_show.json")
    @FormUrlEncoded
    Call<BaseResponse<PhoneTemplateModel>> showPhoneTemplate(@Field("tpl_id") String tunnel, @Field("login") boolean isLogin, @Field("from") String from);

    /**
     * 流量分配
     */
    @POST("/api/flow/allot.json")
    @FormUrlEncoded
    Call<BaseResponse<FlowAllotModel>> allotFlow(@Field("template_id") String templateId, @Field("login") boolean isLogin, @Field("from") String from);
    /**
     * 发送验证码
     */
    @POST("/api/phone/send_captcha.json")
    @FormUrlEncoded
    Call<BaseResponse<SendCaptchaModel>> sendPhoneCaptcha(@Field("tpl_id") String tplId, @Field("phone") String phoneNumber);

    /**
     * 提交验证码
     */
    @POST("/api/phone/check_captcha.json")
    @FormUrlEncoded
    Call<BaseResponse<EmptyResponse>> checkPhoneCaptcha(@Field("tpl_id") String tplId, @Field("phone") String phoneNumber, @Field("code") String code);

    /**
     * 查询红包
     */
    @POST("/api/redpack/show.json")
    Call<BaseResponse<RedEnvelopeModel>> getRedPacket();

    /**
     * 发送验证码
     */
    @POST("/api/common/send_captcha.json")
    @FormUrlEncoded
    Call<BaseResponse<EmptyResponse>> sendCommonCaptcha(@Field("param") String param, @Field("phone") String phoneNumber);

    /**
     * 提交验证码
     */
    @POST("/api/common/check_captcha.json")
    @FormUrlEncoded
    Call<BaseResponse<EmptyResponse>> checkCommonCaptcha(@Field("param") String param, @Field("phone") String phoneNumber, @Field("code") String code);

    // 获取目标地址
    @POST("/api/common/get_target_url.json")
    @FormUrlEncoded
    Call<BaseResponse<TargetURIModel>> getTargetUrl(@Field("link") String link);

}
