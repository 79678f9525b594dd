package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.FlowAllotModel;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;
import com.renvozo.finance.features.auth.model.RedEnvelopeModel;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.features.auth.model.TargetURIModel;

import auth.model.EmptyResponse;

import p.b;
import p.w.c;
import p.w.e_2;
import p.w.o_2;

/**
 * Every call wraps its result in BaseResponse, and calls with no payload use EmptyResponse.
 * getRedPacket is the only call without e_2 and sends no fields. The phone and common captcha
 * pairs differ in path and in their first field, tpl_id versus param. In showPhoneTemplate, tunnel
 * is sent as tpl_id.
 */
public interface AuthApi {

    /**
     * 查询H5模板
     */
    @o_2("/api/phone/tpl_show.json")
    @e_2
    b<BaseResponse<PhoneTemplateModel>> showPhoneTemplate(@c("tpl_id") String tunnel, @c("login") boolean isLogin, @c("from") String from);

    /**
     * 流量分配
     */
    @o_2("/api/flow/allot.json")
    @e_2
    b<BaseResponse<FlowAllotModel>> allotFlow(@c("template_id") String templateId, @c("login") boolean isLogin, @c("from") String from);
    /**
     * 发送验证码
     */
    @o_2("/api/phone/send_captcha.json")
    @e_2
    b<BaseResponse<SendCaptchaModel>> sendPhoneCaptcha(@c("tpl_id") String tplId, @c("phone") String phoneNumber);

    /**
     * 提交验证码
     */
    @o_2("/api/phone/check_captcha.json")
    @e_2
    b<BaseResponse<EmptyResponse>> checkPhoneCaptcha(@c("tpl_id") String tplId, @c("phone") String phoneNumber, @c("code") String code);

    /**
     * 查询红包
     */
    @o_2("/api/redpack/show.json")
    b<BaseResponse<RedEnvelopeModel>> getRedPacket();

    /**
     * 发送验证码
     */
    @o_2("/api/common/send_captcha.json")
    @e_2
    b<BaseResponse<EmptyResponse>> sendCommonCaptcha(@c("param") String param, @c("phone") String phoneNumber);

    /**
     * 提交验证码
     */
    @o_2("/api/common/check_captcha.json")
    @e_2
    b<BaseResponse<EmptyResponse>> checkCommonCaptcha(@c("param") String param, @c("phone") String phoneNumber, @c("code") String code);

    // 获取目标地址
    @o_2("/api/common/get_target_url.json")
    @e_2
    b<BaseResponse<TargetURIModel>> getTargetUrl(@c("link") String link);

}
