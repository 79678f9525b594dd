/*
 * Wraps the account server's REST calls for the account screens and keeps the local device-login
 * record in step with the server. Most public methods build an AccountApiService through
 * RetrofitProvider against MeltaZa.getServerUrl() and fill a fresh common-parameter map. They then
 * either await the call inside handleHttpException, which returns an AccountApiResult, or hand
 * back an unexecuted Retrofit Call for the caller to run. Only checkDevicePassword changes local
 * state, through applyDeviceCheckResult on the IO dispatcher. getSsoTokenList collects
 * client-id-to-token pairs that other apps stored, and requestSsoLoginData sends such a map to the
 * server.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import android.text.TextUtils
import account.api.MeltaZa
import app.account.config.AccountConfig
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests
import account.model.SsoFileUtil
import app.account.ui.AccountTokenStore
import app.account.ui.GsonUtil
import app.account.ui.SecretEncoder
import app.account.ui.UserHistoryStore
import account.cookie.WebCookieManager
import com.google.gson.JsonObject
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.bean.MeltaZaCheckDevicePwdBean
import com.renvozo.library.account.bean.MeltaZaCheckOfflineBean
import com.renvozo.library.account.bean.MeltaZaConfigBean
import com.renvozo.library.account.bean.MeltaZaFuzzyTokenBean
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no state besides the Application, which is passed to handleHttpException and compared
 * against package names in getSsoTokenList.
 */
internal class AccountCommonModel(val application: Application) {

    /**
     * Returns false when the request fails; otherwise returns whether applyDeviceCheckResult found
     * the server's profile different from the stored bean.
     */
    suspend fun checkDevicePassword(bean: MeltaZaUserHistoryBean): Boolean {
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        // Uses the client-id variant of the common parameters, as isDeviceCredibility does.
        val commCommonParams = ApiRequests.buildCommonParams(MeltaZa.getClientId())
        commCommonParams["device_login_pwd"] = bean.devicePassword
        val result = handleHttpException(application, "AccountCommonModel#checkDevicePassword") {
            val duid = AccountTokenStore.getDeviceToken(BaseApplication.getApplication())
            accountService.checkDeviceLoginPwd(duid, commCommonParams)
        }
        // A failed result returns before applyDeviceCheckResult runs, so the silent-login flag and
        // the saved history bean stay untouched.
        return if (!result.isSuccess()) {
            // The bean update and UserHistoryStore.save run on Dispatchers.IO, not on the caller's
            // dispatcher.
            false
        } else withContext(Dispatchers.IO) { applyDeviceCheckResult(bean, result) }
    }

    suspend fun getAppConfig(): AccountApiResult<MeltaZaConfigBean.Response> {
        val commCommonParams = ApiRequests.getCommonParams()
        // mobile_maker is sent only while HUAWEI is not in the disabled-platform list, and
        // country_code only when it is non-empty; otherwise the server gets neither key.
        if (!MeltaZa.getDisabledPlatforms().contains(MeltaZaPlatform.HUAWEI)) {
            commCommonParams["mobile_maker"] = MeltaZaPlatform.HUAWEI.value
        }
        val countryCode = MeltaZa.getCountryCode()
        if (!countryCode.isNullOrEmpty()) commCommonParams["country_code"] = countryCode
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountCommonModel#requestCheckOffline") {
            accountService.getAppConfig(commCommonParams)
        }
    }

    // 获取区号
    suspend fun getAreaCode(): AccountApiResult<JsonObject> {
        val commCommonParams = ApiRequests.getCommonParams()
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountCommonModel#getAreaCode") {
            accountService.suggestPhoneCountryCode(commCommonParams)
        }
    }

    // 获取用户信息
    suspend fun getLoginUser(): AccountApiResult<MeltaZaLoginSuccessBean> {
        val commCommonParams = ApiRequests.getCommonParams()
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountCommonModel#getLoginUser") {
            accountService.getCurrentUser(commCommonParams)
        }
    }

    // 获取其他应用保存的SSO Token
    suspend fun getSsoTokenList(): HashMap<String, String>? {
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        val commCommonParams = ApiRequests.getCommonParams()
        //获取包名列表
        val result = handleHttpException(application, "AccountCommonModel#getSsoTokenList") {
            accountService.getPackageNameList(commCommonParams)
        }
        if (result.isSuccess()) {
            val data = result.data
            data?.getAndroidItems()?.let {
                if (it.isEmpty()) {
                    return null
                }
                val sdkTokens = HashMap<String, String>()
                for (packageName in it) {
                    if (packageName == application.packageName) {
                        continue
                    }
                    // Packages with no readable SSO bean are skipped.
                    val bean = SsoFileUtil.readSsoBean(packageName) ?: continue
                    MeltaZaLog.debug("getAccessTokenList => clientId:" + bean.client_id)
                    // The client id and the token both pass through SecretEncoder.encode with
                    // false, and the checks below compare the encoded client id.
                    val clientId = SecretEncoder.encode(
                        bean.client_id,
                        false
                    )
                    val accessToken = SecretEncoder.encode(
                        bean.access_token,
                        false
                    )
                    // Entries with an empty id or with this app's own client id are dropped. A
                    // later package with the same client id overwrites the earlier token in the
                    // map.
                    if (clientId.isNullOrEmpty() || clientId == MeltaZa.getClientId()) {
                        continue
                    }
                    sdkTokens[clientId] = accessToken
                }
                // Returns from getSsoTokenList itself, not just from the let block.
                return sdkTokens
            }
        }
        return null
    }

    // 获取授权信息
    fun getAuthInfo(): Call<AccountApiResult<AccountAuthBean.ResponseBean>> {
        val api = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        val commCommonParams = ApiRequests.getCommonParams()
        return api.getWebViewAuthList(commCommonParams)
    }

    /**
     * Builds the logout call with the device token and the given access token, and returns it
     * unexecuted.
     */
    fun isDeviceCredibility(accessToken: String): Call<AccountApiResult<Any>> {
        val accountService = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        val commCommonParams = ApiRequests.buildCommonParams(MeltaZa.getClientId())
        val duid = AccountTokenStore.getDeviceToken(BaseApplication.getApplication())
        return accountService.logout(duid, accessToken, commCommonParams)
    }

    // 返回用户信息是否有变化
    private fun applyDeviceCheckResult(
        bean: MeltaZaUserHistoryBean,
        result: AccountApiResult<MeltaZaCheckDevicePwdBean.ResponseBean>
    ): Boolean {
        val pwdBeanResponseBean: MeltaZaCheckDevicePwdBean.ResponseBean? = result.data
        if (pwdBeanResponseBean == null) {
            return false
        }
        var isCheckFail = false
        if (!pwdBeanResponseBean.isValid) {
            AccountConfig.setSilentLogin(false)
        } else {
            // The comparison has to run before the fields are overwritten below; afterwards they
            // would always match.
            isCheckFail = (bean.avatar != pwdBeanResponseBean.avatar ||
                    bean.screen_name != pwdBeanResponseBean.screenName ||
                    bean.loginHistory != pwdBeanResponseBean.getLoginHistory())
            if (!isCheckFail) {
                // vip is only checked when the other three fields match, which gives the same
                // result as OR-ing all four.
                isCheckFail = bean.vip != pwdBeanResponseBean.getVip()
            }
            AccountConfig.setSilentLogin(true)
            bean.vip = pwdBeanResponseBean.getVip()
            bean.isRefreshVip = true
            bean.loginHistory = pwdBeanResponseBean.getLoginHistory()
            // The local device password is replaced only by a non-empty one from the server, so an
            // empty reply keeps the stored password.
            if (!TextUtils.isEmpty(pwdBeanResponseBean.getDeviceLoginPwd())) {
                bean.devicePassword = pwdBeanResponseBean.getDeviceLoginPwd()
                bean.isRefreshDevicePassword = true
            }
            bean.screen_name = pwdBeanResponseBean.screenName
            bean.avatar = pwdBeanResponseBean.avatar
        }
        // Both the valid and the invalid branch reach this save.
        UserHistoryStore.save(bean)
        return isCheckFail
    }

    // 获取accessToken
    fun getFuzzyToken(): Call<AccountApiResult<MeltaZaFuzzyTokenBean.ResponseBean>> {
        val api = RetrofitProvider
            .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        val commCommonParams = ApiRequests.getCommonParams()
        return api.fetchAccessToken(commCommonParams)
    }

    // 获取最新token信息
    suspend fun requestSsoLoginFromList(list: ArrayList<MeltaZaLoginSsoCheckBean.DataBean>): AccountApiResult<MeltaZaLoginSsoCheckBean.ResponseBean> {
        // Duplicate client ids keep the last token. For example, [(a,t1),(a,t2),(b,t3)] becomes
        // {a:t2, b:t3}, so requestSsoLoginData sends max_num "2".
        val accessToken: MutableMap<String, String> = HashMap<String, String>()
        for (bean: MeltaZaLoginSsoCheckBean.DataBean in list) {
            accessToken[bean.client_id] = bean.access_token
        }
        return requestSsoLoginData(accessToken)
    }

    // 请求SSO登录数据
    suspend fun requestSsoLoginData(accessToken: Map<String, String>): AccountApiResult<MeltaZaLoginSsoCheckBean.ResponseBean> {
        return handleHttpException(application, "AccountCommonModel#requestSsoLoginData") {
            val json = GsonUtil.toJson(accessToken)
            val commCommonParams = ApiRequests.getCommonParams()
            // The whole map goes as one JSON string, and max_num is its size after duplicates
            // collapse.
            commCommonParams["access_token_list"] = json
            commCommonParams["max_num"] = accessToken.size.toString()
            val accountService = RetrofitProvider
                .createService(MeltaZa.getServerUrl(), AccountApiService::class.java)
            return@handleHttpException accountService.checkSsoAccessToken(commCommonParams)
        }
    }

    /**
     * Awaits checkOffline without handleHttpException, so any exception reaches the caller.
     */
    private suspend fun requestCheckOffline(accountService: AccountApiService, commCommonParams: HashMap<String, String>): AccountApiResult<MeltaZaCheckOfflineBean.ResponseBean> {
        return accountService.checkOffline(commCommonParams)
    }

    /**
     * Sends only the device token; the access-token argument is null.
     */
    private suspend fun checkCredibilityWithDevice(accountService: AccountApiService, commCommonParams: HashMap<String, String>): AccountApiResult<Any> {
        val duid = AccountTokenStore.getDeviceToken(BaseApplication.getApplication())
        return accountService.checkIfCredibility(duid, null, commCommonParams)
    }

    /**
     * Same endpoint as checkCredibilityWithDevice, but it also passes the caller's access token,
     * which may itself be null.
     */
    private suspend fun checkCredibilityWithToken(
        accountService: AccountApiService,
        accessToken: String?,
        commCommonParams: HashMap<String, String>
    ): AccountApiResult<Any> {
        val duid = AccountTokenStore.getDeviceToken(BaseApplication.getApplication())
        return accountService.checkIfCredibility(duid, accessToken, commCommonParams)
    }
}
