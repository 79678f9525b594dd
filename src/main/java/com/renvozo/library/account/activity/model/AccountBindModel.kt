/*
 * Runs the account flow's phone requests as suspend calls: binding or creating an account,
 * associating a phone, checking registration, sending text or voice codes, verifying a code and
 * unbinding. The constructor settles once whether a registration is in progress (a register token)
 * or an existing login applies (an access token). Most request methods branch on `registerProcess
 * && registerToken` non-empty to pick a create endpoint or a bind/associate endpoint. Each request
 * builds common params and adds its fields, most sign them against the endpoint URL and access
 * token, and every call runs inside `handleHttpException`, which yields an `AccountApiResult`.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import account.api.MeltaZa
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.prefetch.OperatorConfig
import account.signing.ApiRequests
import app.account.ui.AccountTokenStore
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication

/**
 * Both constructor arguments are read only in `init`. Of the bind data, only its `loginData` is
 * kept.
 */
class AccountBindModel(application: Application, meltaZaBindDataBean: MeltaZaBindDataBean) {
    val application: Application

    /**
     * An empty string means "no registration token". Every request method tests it together with
     * `registerProcess` at call time, so it can be set after construction.
     */
    var registerToken = ""
    /**
     * Comes from `loginData` or, failing that, from `MeltaZa.getAccessToken()`. It is used in
     * signing and passed to the bind, associate, registration-check and verify-code calls, but not
     * to the create or unbind calls.
     */
    private var accessToken = ""
    /**
     * Null when the bind data carries no login result. In that case the three fields below keep
     * their defaults.
     */
    val loginData: MeltaZaLoginSuccessBean?
    var registerProcess = false

    init {
        this.application = application
        this.loginData = meltaZaBindDataBean.loginData
        this.registerProcess = false
        this.registerToken = ""
        this.accessToken = ""
        // A null `register_token` or `access_token` becomes "" here, so later code only needs
        // `isEmpty()` checks and never null checks.
        if (loginData != null) {
            this.registerProcess = loginData!!.isRegister_process
            this.registerToken = if (loginData!!.register_token != null) loginData!!.register_token else ""
            this.accessToken = if (loginData!!.access_token != null) loginData!!.access_token else ""
        }

        // The global access token is fetched only when login data gave neither a registration nor
        // any token. For example, a null `loginData` leaves false/""/"" and triggers the fetch.
        // `registerProcess = true` with both tokens empty skips the fetch and leaves `accessToken`
        // empty.
        if (!registerProcess && registerToken.isEmpty() && accessToken.isEmpty()) {
            this.accessToken = MeltaZa.getAccessToken()
        }
        // Tokens are logged only as "" or "***", so the log shows whether a token is present but
        // never its value.
        if (MeltaZaLog.getDebugLevel() !== MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("loginDataAction end : mRegisterProcess=" + registerProcess + ",mRegisterToken=" + (if (registerToken.isEmpty()) "" else "***") + ",mAccessToken=" + (if (accessToken.isEmpty()) "" else "***"))
        }
    }

    /**
     * SMS route, marked by `is_operators = "0"`. While registering it creates the account;
     * otherwise it binds the phone to the logged-in account.
     */
    suspend fun bindPhone(
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams()
        params["is_operators"] = "0"
        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum

        params["verify_code"] = smsCode

        var api: String
        // The register token is put into params before `addParamsSign` is called, so it is part of
        // the map being signed. The endpoint URL chosen here is also handed to the signer.
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
            api = MeltaZa.getServerUrl() + "/account/create.json"
        } else {
            api = MeltaZa.getServerUrl() + "/account/bind_phone.json"
        }
        // Called only after every field, including `register_token`, is in `params`. A field added
        // after this line would go out with the request but would not have been given to the
        // signer.
        ApiRequests.addParamsSign(api, accessToken, params, false);
        val host = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.getService(host, AccountApiService::class.java)
        // The same condition is tested again to pick the service method. `createAccount` gets only
        // the stored token, while `bindPhone` also gets `accessToken`.
        if (registerProcess && registerToken.isNotEmpty()) {
            return handleHttpException(application, "AccountBindModel#createAccount") {
                // The stored token is read inside the block, so it is fetched when
                // `handleHttpException` runs the call, not when params are built.
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.createAccount(
                    token,
                    params
                )
            }
        } else {
            return handleHttpException(application, "AccountBindModel#bindPhone") {
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.bindPhone(
                    accessToken,
                    token,
                    params
                )
            }
        }
    }

    /**
     * Operator route. It mirrors `bindPhone` but takes the phone fields from
     * `operatorConfig.params` instead of an SMS code, and passes an extra `true` to
     * `handleHttpException`.
     */
    suspend fun bindPhoneByOperator(
        operator: MobileOperator,
        operatorConfig: OperatorConfig
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams()
        params["is_operators"] = "1"
        // `putAll` runs after `is_operators` is set, so a key of the same name in the operator
        // params would replace the "1".
        params.putAll(operatorConfig.params)

        var api: String
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
            api = MeltaZa.getServerUrl() + "/account/create.json"
        } else {
            api = MeltaZa.getServerUrl() + "/account/bind_phone.json"
        }
        ApiRequests.addParamsSign(api, accessToken, params, false)

        val host = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.getService(host, AccountApiService::class.java)
        if (registerProcess && registerToken.isNotEmpty()) {
            return handleHttpException(application, "AccountBindModel#createAccount", true) {
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.createAccount(
                    token,
                    params
                )
            }
        } else {
            return handleHttpException(application, "AccountBindModel#bindPhone", true) {
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.bindPhone(
                    accessToken,
                    token,
                    params
                )
            }
        }
    }

    /**
     * Sends the phone, country code and SMS code with neither an `is_operators` flag nor a
     * register token. The operator variant below does add the register token while registering.
     */
    suspend fun checkPhoneIsRegistered(
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<MeltaZaIsRegisteredBean.ResponseInfo> {

        val params = ApiRequests.getCommonParams()
        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum
        params["verify_code"] = smsCode
        ApiRequests.addParamsSign(
            MeltaZa.getServerUrl() + "/common/is_phone_registered.json", accessToken,
            params, false
        )

        val id = MeltaZa.getServerUrl();
        val accountService = RetrofitProvider.getService(id, AccountApiService::class.java)
        return handleHttpException(application, "AccountBindModel#checkPhoneIsRegistered") {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            accountService.isPhoneRegistered(
                accessToken,
                token,
                params
            )
        }
    }


    suspend fun checkPhoneIsRegisteredByOperator(
        operator: MobileOperator,
        operatorConfig: OperatorConfig
    ): AccountApiResult<MeltaZaIsRegisteredBean.ResponseInfo> {
        val params = ApiRequests.getCommonParams()
        params["is_operators"] = "1"
        params.putAll(operatorConfig.params)
        // Added only while registering, before signing, exactly as in the bind calls.
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
        }

        ApiRequests.addParamsSign(
            MeltaZa.getServerUrl() + "/common/is_phone_registered.json",
            accessToken,
            params,
            false
        )

        val id = MeltaZa.getServerUrl();
        val accountService = RetrofitProvider.getService(id, AccountApiService::class.java)
        // The "#quick" tag and the `true` flag set this call apart from the SMS check in
        // `handleHttpException`'s handling.
        return handleHttpException(application, "AccountBindModel#checkPhoneIsRegistered#quick", true) {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            accountService.isPhoneRegistered(
                accessToken,
                token,
                params
            )
        }
    }

    /**
     * Like `bindPhone`, but targets the associate endpoints: create-and-associate while
     * registering, plain associate otherwise.
     */
    suspend fun requestAssocPhone(
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        smsCode: String,
        allowUpdate: Boolean
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams()
        params["is_operators"] = "0"
        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum
        params["verify_code"] = smsCode
        var api: String
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
            api = MeltaZa.getServerUrl() + "/account/create_and_assoc_phone.json"
        } else {
            api = MeltaZa.getServerUrl() + "/account/assoc_phone.json"
        }
        // `allow_update` is sent only as "1" when allowed. When `allowUpdate` is false the key is
        // simply absent, not "0".
        if (allowUpdate) {
            params["allow_update"] = "1"
        }
        ApiRequests.addParamsSign(api, accessToken, params, false)

        val id = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.getService(id, AccountApiService::class.java)
        if (registerProcess && registerToken.isNotEmpty()) {
            // As with `createAccount`, the create-and-associate call gets no `accessToken`, only
            // the stored token.
            return handleHttpException(application, "AccountBindModel#createAccountAndAssocPhone") {
                accountService.createAndAssociatePhone(
                    AccountTokenStore.getToken(BaseApplication.getApplication()),
                    params
                )
            }

        } else {
            return handleHttpException(application, "AccountBindModel#bindPhone") {
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.associatePhone(
                    accessToken,
                    token,
                    params
                )
            }
        }
    }

    /**
     * Operator counterpart of `requestAssocPhone`. It uses the same endpoint choice and the same
     * `allow_update` rule, and passes the extra `true` flag to `handleHttpException`.
     */
    suspend fun requestAssocPhoneByOperator(
        operator: MobileOperator,
        operatorConfig: OperatorConfig,
        allowUpdate: Boolean
    ): AccountApiResult<MeltaZaLoginSuccessBean> {
        val params = ApiRequests.getCommonParams()
        params["is_operators"] = "1"
        params.putAll(operatorConfig.params)

        var api: String
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
            api = MeltaZa.getServerUrl() + "/account/create_and_assoc_phone.json"
        } else {
            api = MeltaZa.getServerUrl() + "/account/assoc_phone.json"
        }
        if (allowUpdate) {
            params["allow_update"] = "1"
        }
        ApiRequests.addParamsSign(api, accessToken, params, false)

        val id = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.getService(id, AccountApiService::class.java)
        if (registerProcess && registerToken.isNotEmpty()) {
            return handleHttpException(application, "AccountBindModel#createAccountAndAssocPhone", true) {
                accountService.createAndAssociatePhone(
                    AccountTokenStore.getToken(BaseApplication.getApplication()),
                    params
                )
            }
        } else {
            return handleHttpException(application, "AccountBindModel#assocPhone", true) {
                var token = AccountTokenStore.getToken(BaseApplication.getApplication())
                accountService.associatePhone(
                    accessToken,
                    token,
                    params
                )
            }
        }
    }


    /**
     * Requests a text verify code. `captcha` is added only when non-null and non-empty, and
     * `scene_type` only for scenes other than `FULL_SCREEN`. `ignore_already_registered` is always
     * "1".
     */
    suspend fun requestSmsVerifyCode(
        sceneType: SceneType, type: String,
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean, captcha: String?
    ): AccountApiResult<Any> {

        val api = MeltaZa.getServerUrl() + "/common/text_verify_code.json"

        val params = ApiRequests.getCommonParams()

        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum
        params["type"] = type
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        if (SceneType.FULL_SCREEN != sceneType) {
            params["scene_type"] = sceneType.type
        }
        params["ignore_already_registered"] = "1"
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
        }
        ApiRequests.addParamsSign(api, accessToken, params, false)

        val host = MeltaZa.getServerUrl();
        val accountService = RetrofitProvider.getService(host, AccountApiService::class.java)

        return handleHttpException(application, "AccountBindModel#requestSmsVerifyCode") {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            // Here the stored token comes before `accessToken`. This is the reverse of the bind,
            // associate and check calls.
            accountService.sendTextVerifyCodeAuthed(
                token,
                accessToken,
                params
            )
        }
    }

    /**
     * Voice counterpart of `requestSmsVerifyCode`, with the same captcha, type,
     * `ignore_already_registered` and register-token rules.
     */
    suspend fun requestVoiceVerifyCode(
        sceneType: SceneType, type: String,
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean, captcha: String?
    ): AccountApiResult<Any> {
        val api = MeltaZa.getServerUrl() + "/common/voice_verify_code.json"

        val params = ApiRequests.getCommonParams()

        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        params["type"] = type
        // Unlike the text request, the key is `login_scene_type`, and its value is always
        // `HALF_SCREEN.type`. Any `sceneType` other than `FULL_SCREEN` sends that same value.
        if (SceneType.FULL_SCREEN != sceneType) {
            params["login_scene_type"] = SceneType.HALF_SCREEN.type
        }
        params["ignore_already_registered"] = "1"
        if (registerProcess && registerToken.isNotEmpty()) {
            params["register_token"] = registerToken
        }
        ApiRequests.addParamsSign(api, accessToken, params, false)

        val host = MeltaZa.getServerUrl();
        val accountService = RetrofitProvider.getService(host, AccountApiService::class.java)

        return handleHttpException(application, "AccountBindModel#requestVoiceVerifyCode") {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            accountService.verifyVoiceCode(
                token,
                accessToken,
                params
            )
        }
    }

    /**
     * A null phone bean skips code verification and unbinds directly. Otherwise unbinding happens
     * only after `verifySmsCode` succeeds.
     */
    suspend fun unbindPhone(
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean?,
        smsCode: String
    ): AccountApiResult<Any> {
        if (sdkVerifyPhoneDataBean == null) {
            return requestUnbindPhone()
        } else {
            // The SMS code has to be verified before the phone is unbound
            val result = verifySmsCode(sdkVerifyPhoneDataBean, smsCode)
            // On a failed verification, the verification result itself is returned and no unbind
            // request is made.
            if (result.isSuccess()) {
                return requestUnbindPhone()
            }
            return result
        }
    }

    /**
     * Sends only the common params, unsigned, and without `accessToken`. The service comes from
     * `createService` rather than the `getService` used by the other requests.
     */
    suspend fun requestUnbindPhone(): AccountApiResult<Any> {
        val params = ApiRequests.getCommonParams()
        val host = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.createService(host, AccountApiService::class.java)

        return handleHttpException(application, "AccountBindModel#unbindPhone") {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            accountService.unbindPhone(
                token, params
            )
        }
    }

    /**
     * Also unsigned and without `accessToken`: the phone, country code and code go out with only
     * the stored token. `unbindPhone` calls it as its first step.
     */
    suspend fun verifySmsCode(
        sdkVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<Any> {
        val params = ApiRequests.getCommonParams()
        params["phone_cc"] = sdkVerifyPhoneDataBean.phoneCC
        params["phone"] = sdkVerifyPhoneDataBean.phoneNum
        params["verify_code"] = smsCode
        val host = MeltaZa.getServerUrl()
        val accountService = RetrofitProvider.createService(host, AccountApiService::class.java)
        return handleHttpException(application, "AccountBindModel#verifySmsCode") {
            var token = AccountTokenStore.getToken(BaseApplication.getApplication())
            accountService.verifySmsCode(
                token,
                params
            )
        }
    }
}
