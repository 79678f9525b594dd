/*
 * Builds and sends the account login requests: device password, email, phone, operator quick
 * login, SMS code, single sign-on and third-party token logins, plus code requests, a bizseq
 * lookup and logout. Most methods follow the same path. They start from
 * ApiRequests.getCommonParams, add fields for the grant, sign the finished map against the
 * endpoint URL, then send it through an AccountApiService built for the server URL, wrapped by
 * handleHttpException with a method label. Results come back as AccountApiResult. Only
 * devicePasswordLogin writes state afterwards, updating the history bean and UserHistoryStore.
 * Signing receives the map after all puts, so a new parameter belongs before the addParamsSign
 * call.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import android.text.TextUtils
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import app.util.BizSeqBean
import account.model.CryptoUtil
import account.network.AccountApiService
import account.network.RetrofitProvider
import com.renvozo.library.account.open.PlatformToken
import account.prefetch.OperatorConfig
import account.api.MeltaZa
import account.signing.ApiRequests
import app.account.ui.AccountTokenStore
import app.account.ui.GsonUtil
import app.account.ui.UserHistoryStore
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication

/**
 * Holds only the Application, which every method passes to handleHttpException; no request state
 * is kept between calls.
 */
class AccountLoginModel(val application: Application) {

    /**
     * Logs in with the device password stored in a history entry. bean is both input and output:
     * on a successful response it may be changed and saved again.
     */
    suspend fun devicePasswordLogin(bean: MeltaZaUserHistoryBean, captcha: String?): AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = MeltaZa.getServerUrl() + "/oauth/access_token.json"

        val params = ApiRequests.getCommonParams().apply {
            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "device_login_pwd")

            // An empty stored password sends no device_login_pwd key at all rather than an empty
            // value.
            if (bean.devicePassword.isNotEmpty()) {
                put("device_login_pwd", bean.devicePassword)
            }
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
        }
        // url is used only for signing; the request itself goes to the API host from
        // AccountTokenStore. The empty string fills the token slot, which logout fills with an
        // access token instead.
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#devicePasswordLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }.apply {
            // Keep the device password the server hands back for the next login
            if (isSuccess()) {
                // A null or empty password in the response leaves the bean and the stored history
                // untouched. A non-empty one replaces bean.devicePassword in place, so the
                // caller's object sees it too, and is then saved.
                data?.device_login_pwd?.takeIf { it.isNotEmpty() }?.let {
                    bean.devicePassword = it
                    UserHistoryStore.saveUserHistory(bean)
                }
            }
        }
    }

    /**
     * Email and password login; is_register is fixed to "0" on this path.
     */
    suspend fun emailLogin(email: String, password: String, captcha: String?, agreed: Boolean): AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = MeltaZa.getServerUrl() + "/oauth/access_token.json"

        val params = ApiRequests.getCommonParams().apply {
            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "email")
            put("email", email)
            // The password is not sent as typed; the server receives its MD5 hex digest.
            put("password", CryptoUtil.md5Hex(password))
            put("is_register", "0")
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            // Consent travels as a string flag: agreed true gives "1", false gives "0". Every
            // login below except devicePasswordLogin uses the same encoding.
            put("agreed_authorization", if (agreed) "1" else "0")
        }
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#emailLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Asks the server for a business sequence for the CN_CYBER_IDENTITY platform. Unlike the other
     * methods it goes through RetrofitProvider.getService and has no addParamsSign step.
     */
    suspend fun getBizSeqId(): AccountApiResult<BizSeqBean> {
        val accountService = RetrofitProvider.getService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#getBizSeqId") {
            accountService.getBizSeq(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                ApiRequests.getCommonParams().apply {
                    put("platform", MeltaZaPlatform.CN_CYBER_IDENTITY.value)
                }
            )
        }
    }

    /**
     * Sends type "0" to the active_app endpoint together with the session's access token.
     */
    suspend fun logout(bean: MeltaZaLoginSuccessBean): AccountApiResult<Any> {
        val url = MeltaZa.getServerUrl() + "/account/active_app"

        val params = ApiRequests.getCommonParams().apply {
            put("type", "0")
        }
        // Signed with the access token, unlike the login calls that pass "". The same token is
        // also passed as a separate argument to activateApp.
        ApiRequests.addParamsSign(url, bean.access_token, params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#authenticator") {
            accountService.activateApp(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                bean.access_token,
                params
            )
        }
    }

    /**
     * Phone number and password login; phoneCc and phone go out as separate phone_cc and phone
     * fields.
     */
    suspend fun phoneLogin(phoneCc: String, phone: String, password: String, captcha: String?, agreed: Boolean): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams().apply {

            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "phone_login_by_operators")

            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }

            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "phone")
            put("phone_cc", phoneCc)
            put("phone", phone)
            // Hashed the same way as in emailLogin.
            put("password", CryptoUtil.md5Hex(password))
            put("agreed_authorization", if (agreed) "1" else "0")
        }
        ApiRequests.addParamsSign(
            MeltaZa.getServerUrl() + "/oauth/access_token.json", "",
            params,
            false
        )

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#phoneLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Operator quick login: the operator-specific fields come from config.params rather than from
     * separate arguments.
     */
    suspend fun quickLogin(config: OperatorConfig, captcha: String?, agreed: Boolean): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams().apply {
            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "phone_login_by_operators")

            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            // putAll runs after client_secret, grant_type and captcha, so same-named keys in
            // config.params replace them. agreed_authorization is put afterwards and always
            // reflects the agreed argument.
            putAll(config.params)
            put("agreed_authorization", if (agreed) "1" else "0")
        }

        ApiRequests.addParamsSign(
            MeltaZa.getServerUrl() + "/oauth/access_token.json", "",
            params,
            false
        )

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#quickLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Asks the server to send a login code by SMS to the number in bean.
     */
    suspend fun requestLoginSmsVerify(
        type: SceneType,
        bean: MeltaZaVerifyPhoneDataBean,
        captcha: String?
    ): AccountApiResult<Any> {
        val url = MeltaZa.getServerUrl() + "/common/login_verify_code.json"

        val params = ApiRequests.getCommonParams().apply {
            put("phone_cc", bean.phoneCC)
            put("phone", bean.phoneNum)
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            // Only non-full-screen scenes add this field, and each of them sends HALF_SCREEN's
            // type rather than its own. FULL_SCREEN sends no key; any other scene sends the
            // half-screen value.
            if (SceneType.FULL_SCREEN != type) {
                put("login_scene_type", SceneType.HALF_SCREEN.type)
            }
        }
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#requestLoginSmsVerify") {
            accountService.verifyLoginCode(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Voice-call counterpart of requestLoginSmsVerify. It calls voice_verify_code.json with an
     * extra type "login" field and the same scene rule.
     */
    suspend fun requestVoiceVerifyCode(
        type: SceneType,
        bean: MeltaZaVerifyPhoneDataBean,
        captcha: String?
    ): AccountApiResult<Any> {

        val url = MeltaZa.getServerUrl() + "/common/voice_verify_code.json"
        val params = ApiRequests.getCommonParams().apply {
            put("phone_cc", bean.phoneCC)
            put("phone", bean.phoneNum)
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            put("type", "login")
            if (SceneType.FULL_SCREEN != type) {
                put("login_scene_type", SceneType.HALF_SCREEN.type)
            }
        }
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#requestVoiceVerifyCode") {
            accountService.sendVoiceVerifyCode(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Logs in with the phone number and verify_code under grant phone_login_by_login_verify_code.
     * The scene field follows the same rule as the two code requests, so passing the same
     * SceneType keeps login_scene_type consistent across them.
     */
    suspend fun smsLogin(
        bean: MeltaZaVerifyPhoneDataBean,
        verifyCode: String,
        captcha: String?,
        type: SceneType,
        agreed: Boolean
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams().apply {
            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "phone_login_by_login_verify_code")
            put("phone_cc", bean.phoneCC)
            put("phone", bean.phoneNum)
            put("verify_code", verifyCode)
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            if (type != SceneType.FULL_SCREEN) {
                put("login_scene_type", SceneType.HALF_SCREEN.type)
            }
            put("agreed_authorization", if (agreed) "1" else "0")
        }
        ApiRequests.addParamsSign(
            MeltaZa.getServerUrl() + "/oauth/access_token.json",
            "",
            params,
            false
        )

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#smsLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Single sign-on login against /sso/access_token.json through ssoAccessToken. It sends neither
     * client_secret nor grant_type.
     */
    suspend fun ssoLogin(bean: MeltaZaLoginSsoCheckBean.DataBean, captcha: String?, agreed: Boolean): AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = MeltaZa.getServerUrl() + "/sso/access_token.json"

        val params = ApiRequests.getCommonParams().apply {
            // The whole DataBean is serialized with GsonUtil and sent as one JSON string under
            // check_access_token.
            put("check_access_token", GsonUtil.toJson(bean))
            if (!captcha.isNullOrEmpty()) {
                put("captcha", captcha)
            }
            put("agreed_authorization", if (agreed) "1" else "0")
        }
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#ssoLogin") {
            accountService.ssoAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }

    /**
     * Logs in with a token from an external platform, under grant_type external_account.
     */
    suspend fun thirdPartyLogin(token: PlatformToken, platform: MeltaZaPlatform,
                                captcha: String?, agreed: Boolean):
            AccountApiResult<MeltaZaLoginSuccessBean> {
        val url = MeltaZa.getServerUrl() + "/oauth/access_token.json"

        val params = ApiRequests.getCommonParams().apply {
            put("client_secret", MeltaZa.getClientSecret())
            put("grant_type", "external_account")
            put("platform", platform.value)
            put("external_token", token.accessToken)
            // A null expiresIn or refreshToken is sent as an empty string, so both keys are
            // present on every request.
            put("expires_in", token.expiresIn ?:"")
            put("refresh_token", token.refreshToken ?: "")
            if (!TextUtils.isEmpty(captcha)) {
                put("captcha", captcha)
            }
            // Only two platforms add extra fields. YY_LIVE sends yyuid; CN_CYBER_IDENTITY sends
            // cn_biz_seq (empty if null) and cn_mode. Every other platform sends just the fields
            // above. CN_CYBER_IDENTITY is also the platform getBizSeqId queries.
            if (platform == MeltaZaPlatform.YY_LIVE) {
                put("yyuid", token.yyUid.toString())
            } else if (platform == MeltaZaPlatform.CN_CYBER_IDENTITY) {
                put("cn_biz_seq", token.cnBizSeq ?: "")
                put("cn_mode", token.cnMode.toString())
            }
            // The key list is logged only when the debug level is not NONE. It is read before
            // agreed_authorization is put, so that key never appears in the log.
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                // Only the keys are logged; the values hold the client secret and tokens
                MeltaZaLog.debug("MeltaZaLoginThirdUtil login : \n$keys")
            }
            put("agreed_authorization", if (agreed) "1" else "0")
        }
        ApiRequests.addParamsSign(url, "", params, false)

        val accountService = RetrofitProvider.createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountLoginModel#thirdPartyLogin") {
            accountService.loginByAccessToken(
                AccountTokenStore.getApiHost(BaseApplication.getApplication()),
                params
            )
        }
    }
}
