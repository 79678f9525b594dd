/*
 * Builds and sends the two server requests used during phone registration: a password-strength
 * check and a request for an SMS verification code. Each method uses the endpoint URL as the
 * receiver of run and builds a common parameter map from the client id. It then adds its own
 * fields, signs the map together with that URL, and calls the Retrofit service inside
 * handleHttpException, passing the current access token. Every parameter is put into the map
 * before addParamsSign receives it.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import account.api.MeltaZa
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests
import app.account.ui.AccountTokenStore
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.application.BaseApplication

/**
 * 手机号注册对应的数据层
 *
 * @property application Application
 */
class PhoneRegisterModel(private val application: Application) {
    /**
     * 检查密码强度
     * @param password String
     * @return AccountApiResult<Any>
     */
    suspend fun requestIsPasswordStrong(password: String) =
        /* 接口地址 */
        "${MeltaZa.getServerUrl()}/common/is_password_strong.json".run {
            // The map is mutable, so each method adds its own keys on top of the common ones.
            val commonParams = ApiRequests.buildCommonParams(MeltaZa.getClientId())
            val accountService = RetrofitProvider.getService(MeltaZa.getServerUrl(), AccountApiService::class.java)
            commonParams["password"] = password
            // Here this is the endpoint URL string from run, passed with an empty second argument;
            // any parameter added after this call would not be part of what is signed.
            ApiRequests.addParamsSign(this, "", commonParams, false)
            // The string tag names this call inside handleHttpException; keep it unique per method.
            handleHttpException(application, "PhoneRegisterModel#requestIsPasswordStrong") {
                accountService.isPasswordStrong(AccountTokenStore.getAccessToken(BaseApplication.getApplication()), commonParams)
            }
        }

    /**
     * 请求短信验证码
     * @param txtCc String 区号
     * @param txtPhone String 手机号
     * @param authToken String? 作为captcha参数提交，可为空
     * @return AccountApiResult<Any>
     */
    suspend fun requestSmsCode(txtCc: String, txtPhone: String, authToken: String?) =
        /* 接口地址 */
        "${MeltaZa.getServerUrl()}/common/text_verify_code.json".run {
            val commonParams = ApiRequests.buildCommonParams(MeltaZa.getClientId())
            val accountService = RetrofitProvider.getService(MeltaZa.getServerUrl(), AccountApiService::class.java)
            commonParams["phone_cc"] = txtCc
            commonParams["phone"] = txtPhone
            // Fixed values for this flow: the code is requested for registration, and the
            // already-registered check is passed as "1".
            commonParams["type"] = "register"
            commonParams["ignore_already_registered"] = "1"
            // Both null and "" skip this branch, so the request then carries no captcha key at all
            // rather than an empty one.
            if (!authToken.isNullOrEmpty()) {
                commonParams["captcha"] = authToken
            }
            ApiRequests.addParamsSign(this, "", commonParams, false)
            handleHttpException(application, "PhoneRegisterModel#requestSmsCode") {
                accountService.sendTextVerifyCode(AccountTokenStore.getAccessToken(BaseApplication.getApplication()), commonParams)
            }
        }

}
