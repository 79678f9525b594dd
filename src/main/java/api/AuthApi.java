/*
 * Wraps each authentication request of the auth.api.AuthApi Retrofit service in a static method.
 * Each method builds the Call and hands it to the inherited ResponseHelper.enqueue, which checks
 * the network, sends the request and routes the result to the success or error callback. The
 * service proxy is created once, when the class loads, against HostConfig.qianbaoUrl and uses
 * DataClient's shared OkHttp client. Two methods record a tracking event through StatHelper before
 * the request is built.
 */
package api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.FlowAllotModel;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;
import com.renvozo.finance.features.auth.model.RedEnvelopeModel;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.features.auth.model.TargetURIModel;

import app.finance.StatHelper;
import http.DataClient;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import auth.config.HostConfig;

import auth.model.EmptyResponse;
import retrofit2.Call;

public class AuthApi extends ResponseHelper {

    /**
     * Static proxy for the auth.api.AuthApi interface, a different type from this class despite
     * the shared simple name; every method here calls through it.
     */
    public static auth.api.AuthApi service = new DataClient<>(auth.api.AuthApi.class, HostConfig.qianbaoUrl).getData();

    /**
     * Sends phone number, biz code and captcha through checkCommonCaptcha; success gets the
     * EmptyResponse data only when the server code is 100000, otherwise error gets the code and
     * message.
     */
    public static void sendCaptcha(String phoneNumber, String biz_code, String captcha, DataCallback<EmptyResponse> success, ResultCallback<EmptyResponse> error) {
        Call<BaseResponse<EmptyResponse>> call = service.checkCommonCaptcha(phoneNumber, biz_code, captcha);
        enqueue(call, success, error);
    }

    public static void verifyCaptcha(String phoneNumber, String captcha, String relationId, DataCallback<EmptyResponse> success, ResultCallback<EmptyResponse> error) {
        Call<BaseResponse<EmptyResponse>> call = service.checkPhoneCaptcha(phoneNumber, captcha, relationId);
        enqueue(call, success, error);
    }

    public static void fetchTargetTemplate(String phoneNumber, String bizCode, DataCallback<EmptyResponse> success, ResultCallback<EmptyResponse> error) {
        Call<BaseResponse<EmptyResponse>> call = service.sendCommonCaptcha(phoneNumber, bizCode);
        enqueue(call, success, error);
    }

    public static void fetchSendCaptchaTemplate(String phoneNumber, String pwd, DataCallback<SendCaptchaModel> success, ResultCallback<SendCaptchaModel> error) {
        Call<BaseResponse<SendCaptchaModel>> call = service.sendPhoneCaptcha(phoneNumber, pwd);
        enqueue(call, success, error);
    }

    public static void fetchPhoneTemplate(String phoneNumber, boolean if_support, String temp, DataCallback<PhoneTemplateModel> success, ResultCallback<PhoneTemplateModel> error) {
        // The tracking call runs before enqueue, so the event is recorded even when enqueue finds
        // no network and reports an error without sending anything.
        StatHelper.trackBindPhoneStart(phoneNumber, temp);
        Call<BaseResponse<PhoneTemplateModel>> call = service.showPhoneTemplate(phoneNumber, if_support, temp);
        enqueue(call, success, error);
    }

    public static void fetchTargetUri(String biz_name, DataCallback<TargetURIModel> success, ResultCallback<TargetURIModel> error) {
        Call<BaseResponse<TargetURIModel>> call = service.getTargetUrl(biz_name);
        enqueue(call, success, error);
    }

    public static void fetchFlowAllot(String phoneNumber, boolean if_support, String temp, DataCallback<FlowAllotModel> success, ResultCallback<FlowAllotModel> error) {
        // As in fetchPhoneTemplate, the event is recorded before the network check, whether or not
        // the request is actually sent.
        StatHelper.trackNetFlowAllotStart(phoneNumber, temp);
        Call<BaseResponse<FlowAllotModel>> call = service.allotFlow(phoneNumber, if_support, temp);
        enqueue(call, success, error);
    }

    public static void fetchRedEnvelope(DataCallback<RedEnvelopeModel> success, ResultCallback<RedEnvelopeModel> error) {
        Call<BaseResponse<RedEnvelopeModel>> call = service.getRedPacket();
        enqueue(call, success, error);
    }

}
