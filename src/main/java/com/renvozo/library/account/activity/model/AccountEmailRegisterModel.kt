/*
 * Builds requests for the steps of email sign-up and returns each server answer as an
 * AccountApiResult. Every method follows the same order: it takes the common params, adds its own
 * fields, passes the URL and params to addParamsSign, and then calls the AccountApiService method
 * with the stored token inside handleHttpException. Passwords are AES-encrypted with getAesKey
 * before they enter a map. Captcha values are signed first, while recaptcha is sent unchanged.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import account.api.MeltaZa.getAesKey
import account.api.MeltaZa.getClientSecret
import account.api.MeltaZa.getServerUrl
import account.model.CryptoUtil
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests.addParamsSign
import account.signing.ApiRequests.getCommonParams
import app.account.ui.AccountTokenStore
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.application.BaseApplication

class AccountEmailRegisterModel(val application: Application) {
    /**
     * 检查密码是否安全
     */
    suspend fun requestIsPasswordStrong(password: String): AccountApiResult<Any> {
        val url = getServerUrl() + "/common/is_password_strong.json"
        val params = getCommonParams().apply {
            // The plain password is never put in the map; only its AES form, made with the key
            // from getAesKey, is sent.
            put("password", CryptoUtil.encryptAes(password, getAesKey()))
        }
        // Runs only after the map is complete and uses the URL built above. Any field put into
        // params after this call would not be seen by it.
        addParamsSign(url, "", params, false)
        val service =
            RetrofitProvider.getService(getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountEmailRegisterModel#requestIsPasswordStrong") {
            // The token comes from AccountTokenStore via BaseApplication's application, not from
            // the application passed to this class.
            service.isPasswordStrong(AccountTokenStore.getToken(BaseApplication.getApplication()), params)
        }
    }

    /**
     * 邮箱注册发送邮箱验证码
     */
    suspend fun requestEmailVerifyCode(email: String, captcha: String?): AccountApiResult<Any> {
        val url = getServerUrl() + "/common/send_email_verify_code.json"
        val params = getCommonParams().apply {
            put("email", email)
            // The type is fixed to "register", so this code is asked for as part of sign-up.
            put("type", "register")
            // 是否需要滑块
            if (!captcha.isNullOrEmpty()) {
                // Both null and empty captchas leave the key out. Otherwise the raw value is
                // replaced by AccountAppealHelper.buildSignature output.
                put("captcha", AccountAppealHelper.buildSignature(captcha))
            }
        }
        addParamsSign(url, "", params, false)
        val service =
            RetrofitProvider.getService(getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountEmailRegisterModel#requestEmailVerifyCode") {
            service.sendEmailVerifyCode(AccountTokenStore.getToken(BaseApplication.getApplication()), params)
        }
    }

    /**
     * 获取邮箱注册 token
     */
    suspend fun requestAccessToken(
        email: String,
        password: String,
        recaptcha: String?,
        captcha: String?
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = getServerUrl() + "/oauth/access_token.json"
        val params = getCommonParams().apply {
            put("client_secret", getClientSecret())
            put("grant_type", "email")
            put("email", email)
            put("password", CryptoUtil.encryptAes(password, getAesKey()))
            // Always sent as the string "1", which marks this email grant as part of registration.
            put("is_register", "1")
            if (!recaptcha.isNullOrEmpty()) {
                // The recaptcha is put in unchanged, unlike the captcha below. Both are left out
                // when they are null or empty.
                put("recaptcha", recaptcha)
            }
            if (!captcha.isNullOrEmpty()) {
                put("captcha", AccountAppealHelper.buildSignature(captcha))
            }
        }
        addParamsSign(url, "", params, false)

        val service =
            RetrofitProvider.getService(getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountEmailRegisterModel#requestAccessToken") {
            service.loginByAccessToken(AccountTokenStore.getToken(BaseApplication.getApplication()), params)
        }
    }

    /**
     * 创建邮箱账号
     */
    suspend fun createAccount(
        registerToken: String,
        verifyCode: String
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = getServerUrl() + "/account/create.json"
        val params = getCommonParams().apply {
            // registerToken and verifyCode are sent exactly as given, with no empty check here.
            put("register_token", registerToken)
            put("verify_code", verifyCode)
        }
        addParamsSign(url, "", params, false)

        val service =
            RetrofitProvider.getService(getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountEmailRegisterModel#createAccount") {
            service.createAccount(AccountTokenStore.getToken(BaseApplication.getApplication()), params)
        }
    }
}
