package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.api.callAccountApi
import com.renvozo.library.application.BaseApplication
import sdk.account.core.base.api.AccountService
import sdk.account.core.base.api.ServiceCreator
import sdk.account.core.base.http.HttpParams
import sdk.account.core.base.main.DeviceUtils
import sdk.account.core.base.util.AccountUtils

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
        "${DeviceUtils.getServerUrl()}/common/is_password_strong.json".run {
            val commonParams = HttpParams.buildCommonParams(DeviceUtils.getClientId())
            val accountService = ServiceCreator.create(DeviceUtils.getServerUrl(), AccountService::class.java)
            commonParams["password"] = password
            // Runs after every parameter is set, so it receives the complete map that is then
            // sent.
            HttpParams.prepareRequest(this, "", commonParams, false)
            // The string tag names this call inside callAccountApi; keep it unique per method.
            callAccountApi<Any>(application, "PhoneRegisterModel#requestIsPasswordStrong") {
                accountService.checkPasswordStrength(AccountUtils.getAccessToken(BaseApplication.getApplication()), commonParams)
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
        "${DeviceUtils.getServerUrl()}/common/text_verify_code.json".run {
            val commonParams = HttpParams.buildCommonParams(DeviceUtils.getClientId())
            val accountService = ServiceCreator.create(DeviceUtils.getServerUrl(), AccountService::class.java)
            commonParams["phone_cc"] = txtCc
            commonParams["phone"] = txtPhone
            commonParams["type"] = "register"
            commonParams["ignore_already_registered"] = "1"
            // Both null and "" leave the captcha key out of the request entirely.
            if (!authToken.isNullOrEmpty()) {
                commonParams["captcha"] = authToken
            }
            // Must follow every assignment above, so that the map it is given is the one sent.
            HttpParams.prepareRequest(this, "", commonParams, false)
            callAccountApi<Any>(application, "PhoneRegisterModel#requestSmsCode") {
                accountService.sendVerifyCode(AccountUtils.getAccessToken(BaseApplication.getApplication()), commonParams)
            }
        }

}
