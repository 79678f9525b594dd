/*
 * Builds and sends signed account requests tied to a phone number: a status lookup, a login-method
 * lookup, a registration check, SMS and voice code requests, phone registration and a log-off
 * result query. Every method takes the same path: fresh common params from the client id, phone
 * fields copied in from the MeltaZaVerifyPhoneDataBean, signing against the full endpoint URL,
 * then a call on AccountApiService. That call is wrapped by handleHttpException with a tag naming
 * the method. The class keeps no state between calls beyond the Application, so its methods need
 * no particular call order.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import android.text.TextUtils
import account.api.MeltaZa
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests
import app.account.ui.AccountTokenStore
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean
import com.renvozo.library.account.bean.MeltaZaLoginMethodBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaUserStatusBean
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.application.BaseApplication

/**
 * The application passed here goes only to handleHttpException; the access token is read through
 * BaseApplication.getApplication() instead.
 */
public class PhoneVerifyModel(public val application: Application) {

    public suspend fun startQueryBindMethod(bean: MeltaZaVerifyPhoneDataBean, verifyCode: String): AccountApiResult<MeltaZaUserStatusBean.ResponseBean> {
        // The full URL is used only as input to addParamsSign. The service below is built on the
        // bare server URL, so the path it reaches comes from the service method, not from this
        // string.
        val URL = MeltaZa.getServerUrl() + "/account/get_user_status"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        // A null or empty uid or screen name is left out of the request rather than sent as an
        // empty value, so a bean holding only phoneCC and phoneNum still produces a request.
        if (!bean.accountId.isNullOrEmpty()) {
            params["uid"] = bean.accountId
        }
        if (!bean.accountName.isNullOrEmpty()) {
            params["screen_name"] = bean.accountName
        }
        params["verify_code"] = verifyCode
        // Signing comes after every field is set, so whatever it derives from params covers the
        // full set; a field added after this line would be sent but left out of that step.
        ApiRequests.addParamsSign(URL, "", params, false)

        return handleHttpException(application, "PhoneVerifyModel#startQueryBindMethod") {
            // The access token is looked up on each call rather than held by the model.
            service.getUserStatus(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Same parameter set as startQueryBindMethod, including the optional uid and screen name, but
     * sent to the login method list endpoint.
     */
    public suspend fun startQueryLoginMethod(bean: MeltaZaVerifyPhoneDataBean, verifyCode: String): AccountApiResult<MeltaZaLoginMethodBean.ResponseBean> {
        val URL = MeltaZa.getServerUrl() + "/account/login_method_list.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        if (!bean.accountId.isNullOrEmpty()) {
            params["uid"] = bean.accountId
        }
        if (!bean.accountName.isNullOrEmpty()) {
            params["screen_name"] = bean.accountName
        }
        params["verify_code"] = verifyCode
        ApiRequests.addParamsSign(URL, "", params, false)

        return handleHttpException(application, "PhoneVerifyModel#startQueryLoginMethod") {
            service.getLoginMethodList(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Unlike the two lookups above, this sends no uid or screen name even when the bean has them.
     */
    public suspend fun checkPhoneIsRegistered(bean: MeltaZaVerifyPhoneDataBean,verifyCode: String):AccountApiResult<MeltaZaIsRegisteredBean.ResponseInfo>{
        val URL = MeltaZa.getServerUrl() + "/common/is_phone_registered.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        params["verify_code"] = verifyCode
        ApiRequests.addParamsSign(URL, "", params, false)

        return handleHttpException(application, "PhoneVerifyModel#checkPhoneIsRegistered") {
            // The leading null fills the first argument of isPhoneRegistered, which the other
            // service calls here do not take.
            service.isPhoneRegistered(
                null,
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * A null or empty captcha is dropped, so a first attempt can pass null and a later one can
     * pass the captcha the user entered.
     */
    public suspend fun requestSmsCode(
        captcha: String?,
        bean: MeltaZaVerifyPhoneDataBean
    ): AccountApiResult<Any> {
        val URL = MeltaZa.getServerUrl() + "/common/text_verify_code.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        params["type"] = bean.type
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        // Set only for the SMS request; requestVoiceVerifyCode sends the same phone, type and
        // captcha fields but omits this flag.
        params["ignore_already_registered"] = "1"

        ApiRequests.addParamsSign(URL, "", params, false)
        return handleHttpException(application, "PhoneVerifyModel#requestSmsCode") {
            service.sendTextVerifyCode(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }

    public suspend fun requestVoiceVerifyCode(captcha: String?,bean: MeltaZaVerifyPhoneDataBean):AccountApiResult<Any>{
        val URL = MeltaZa.getServerUrl() + "/common/voice_verify_code.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        params["type"] = bean.type
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }

        ApiRequests.addParamsSign(URL, "", params, false)
        return handleHttpException(application, "PhoneVerifyModel#requestVoiceVerifyCode") {
            service.sendVoiceVerifyCode(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }


    /*
     ********************************************手机号新用户注册********************************************
     */
    public suspend fun startRegister(bean: MeltaZaVerifyPhoneDataBean,verifyCode:String,captcha: String?): AccountApiResult<MeltaZaLoginSuccessBean> {
        // Registration goes through the token endpoint with grant_type "phone", so success yields
        // a MeltaZaLoginSuccessBean rather than a plain status.
        val URL = MeltaZa.getServerUrl() + "/oauth/access_token.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        // The client secret and password travel in the same params map that addParamsSign
        // processes, alongside the verify code.
        params["client_secret"] = MeltaZa.getClientSecret()
        params["grant_type"] = "phone"
        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        params["password"] = bean.pwd
        params["verify_code"] = verifyCode
        // TextUtils.isEmpty treats null and "" alike, matching the isNullOrEmpty checks used for
        // captcha elsewhere.
        if (!TextUtils.isEmpty(captcha)) {
            params["captcha"] = captcha
        }
        ApiRequests.addParamsSign(URL, "", params, false)

        return handleHttpException(application, "PhoneVerifyModel#startRegister") {
            service.oauthAccessToken(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }


    /**
     * Sends the same fields as the status and login-method lookups, with uid and screen name again
     * optional, to the log-off result endpoint.
     */
    public suspend fun startQueryLogoff(bean: MeltaZaVerifyPhoneDataBean, verifyCode: String): AccountApiResult<MeltaZaLoginMethodBean.ResponseBean> {
        val URL = MeltaZa.getServerUrl() + "/log_off/result.json"
        val params = ApiRequests.buildCommonParams(
            MeltaZa.getClientId()
        )
        val service = RetrofitProvider.getService(
            MeltaZa.getServerUrl(),
            AccountApiService::class.java
        )

        params["phone_cc"] = bean.phoneCC
        params["phone"] = bean.phoneNum
        if (!bean.accountId.isNullOrEmpty()) {
            params["uid"] = bean.accountId
        }
        if (!bean.accountName.isNullOrEmpty()) {
            params["screen_name"] = bean.accountName
        }
        params["verify_code"] = verifyCode
        ApiRequests.addParamsSign(URL, "", params, false)

        return handleHttpException(application, "PhoneVerifyModel#startQueryLogoff") {
            service.getLogOffResult(
                AccountTokenStore.getAccessToken(BaseApplication.getApplication()),
                params
            )
        }
    }
}
