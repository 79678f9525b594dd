/*
 * Declares the account endpoints as a Retrofit interface. Most methods are suspend functions
 * returning AccountApiResult of a bean, while fetchAccessToken, getWebViewAuthList and logout
 * return a Call that the caller must execute or enqueue. Unlogin-Token is passed per call where it
 * is declared. Access-Token is either passed explicitly or, when absent, added from MeltaZa by
 * AccessTokenInterceptor; a static Skip-Access-Token header suppresses that and is stripped.
 * SignInterceptor then signs the non-empty form bodies of @FormUrlEncoded posts and the query
 * strings of bodiless GET requests, so an empty @FieldMap or @QueryMap goes out with no signature.
 */
package account.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.bean.MeltaZaCheckDevicePwdBean
import com.renvozo.library.account.bean.MeltaZaCheckOfflineBean
import com.renvozo.library.account.bean.MeltaZaConfigBean
import com.renvozo.library.account.bean.MeltaZaFuzzyTokenBean
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean
import com.renvozo.library.account.bean.MeltaZaLoginMethodBean
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaUserStatusBean

import account.model.PlatformConfig
import app.util.BizSeqBean
import app.util.QrStatus

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

import java.util.HashMap

/**
 * 接口的统一地址
 */
internal interface AccountApiService {
    /**
     * The static Skip-Access-Token header makes AccessTokenInterceptor drop that header and leave
     * out the stored token, so this request goes without an Access-Token. Ignore_Access_Token
     * plays no part in that interceptor.
     */
    @FormUrlEncoded
    @POST("/common/send_email_verify_code.json")
    @Headers("Skip-Access-Token: true", "Ignore_Access_Token: true")
    suspend fun sendEmailVerifyCode(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * 校验登录类验证码
     */
    @FormUrlEncoded
    @POST("/common/login_verify_code.json")
    suspend fun verifyLoginCode(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * Shares its endpoint with sendTextVerifyCodeAuthed. With no Access-Token parameter here,
     * AccessTokenInterceptor attaches the stored token if one exists.
     */
    @FormUrlEncoded
    @POST("/common/text_verify_code.json")
    suspend fun sendTextVerifyCode(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * An explicit non-empty Access-Token is left alone by AccessTokenInterceptor, and
     * SignInterceptor.generateSig puts that same value first among the signed values.
     */
    @FormUrlEncoded
    @POST("/common/text_verify_code.json")
    suspend fun sendTextVerifyCodeAuthed(
        @Header("Unlogin-Token") unloginToken: String,
        @Header("Access-Token") accessToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    @FormUrlEncoded
    @POST("/common/verify_sms_code.json")
    suspend fun verifySmsCode(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    @FormUrlEncoded
    @POST("/common/voice_verify_code.json")
    suspend fun sendVoiceVerifyCode(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * Same path as sendVoiceVerifyCode. The only difference in the declaration is the explicit
     * Access-Token header, which is also prepended to the signed values.
     */
    @FormUrlEncoded
    @POST("/common/voice_verify_code.json")
    suspend fun verifyVoiceCode(
        @Header("Unlogin-Token") unloginToken: String,
        @Header("Access-Token") accessToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * A GET has no body, so SignInterceptor signs the query values built from paramMap and appends
     * sig, sigVersion and sigTime to the URL. An empty map is sent unsigned.
     */
    @GET("/common/is_password_strong.json")
    suspend fun isPasswordStrong(
        @Header("Unlogin-Token") unloginToken: String,
        @QueryMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * Parsed into the same response bean as getLoginMethodList.
     */
    @GET("/log_off/result.json")
    suspend fun getLogOffResult(
        @Header("Unlogin-Token") unloginToken: String,
        @QueryMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginMethodBean.ResponseBean>

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root, unlike most paths here. It also takes no Unlogin-Token.
     */
    @GET("common/suggest_phone_cc.json")
    @Headers("Ignore_Access_Token: true")
    suspend fun suggestPhoneCountryCode(
        @QueryMap paramMap: HashMap<String, String>
    ): AccountApiResult<JsonObject>

    /**
     * Returns a raw Call rather than a suspend result, so the caller decides whether to run it
     * synchronously or enqueue it. Its path has an /api prefix, unlike the
     * /oauth/access_token.json login endpoints.
     */
    @POST("/api/oauth/access_token.json")
    @FormUrlEncoded
    fun fetchAccessToken(@FieldMap paramMap: Map<String, String>): Call<AccountApiResult<MeltaZaFuzzyTokenBean.ResponseBean>>

    /**
     * Skip-Access-Token keeps the stored token off this request, so no token appears in its
     * signature either. As a Call, it runs only when the caller executes or enqueues it.
     */
    @FormUrlEncoded
    @Headers("Skip-Access-Token: true")
    @POST("/api/web_view_auth/new_list.json")
    fun getWebViewAuthList(
        @FieldMap paramMap: MutableMap<String, String>
    ): Call<AccountApiResult<AccountAuthBean.ResponseBean>>

    /**
     *登出
     */
    @FormUrlEncoded
    @POST("/users/logout.json")
    fun logout(
        @Header("Unlogin-Token") unLoginToken: String,
        @Header("Access-Token") accessToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): Call<AccountApiResult<Any>>

    /**
     * 查询用户状态
     */
    @GET("/account/get_user_status")
    suspend fun getUserStatus(
        @Header("Unlogin-Token") unloginToken: String,
        @QueryMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaUserStatusBean.ResponseBean>

    /**
     * 查询手机号是否注册
     */
    @FormUrlEncoded
    @POST("/common/is_phone_registered.json")
    suspend fun isPhoneRegistered(
        @Header("Access-Token") accessToken: String?,
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaIsRegisteredBean.ResponseInfo>

    /**
     * Declared identically to oauthAccessToken, with the same path, headers and result type, so
     * the two requests can differ only through paramMap.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token.json")
    suspend fun loginByAccessToken(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    @FormUrlEncoded
    @POST("/oauth/access_token.json")
    suspend fun oauthAccessToken(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * Uses the /sso path with the same shape as the two /oauth token calls above.
     */
    @FormUrlEncoded
    @POST("/sso/access_token.json")
    suspend fun ssoAccessToken(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * 获取包名列表
     */
    @GET("/init/get_package_name_list")
    suspend fun getPackageNameList(@QueryMap paramMap: Map<String, String>): AccountApiResult<PlatformConfig>

    /**
     * 绑定/换绑手机号
     */
    @FormUrlEncoded
    @POST("/account/bind_phone.json")
    suspend fun bindPhone(
        @Header("Access-Token") accessToken: String,
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * 解绑手机号
     */
    @FormUrlEncoded
    @POST("/account/unbind_phone.json")
    suspend fun unbindPhone(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * 当前用户信息
     */
    @GET("/users/show_current.json")
    suspend fun getCurrentUser(@QueryMap paramMap: HashMap<String, String>): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * Takes a non-null Access-Token, so whenever that value is non-empty it is used instead of the
     * stored one.
     */
    @FormUrlEncoded
    @POST("/account/assoc_phone.json")
    suspend fun associatePhone(
        @Header("Access-Token") accessToken: String,
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * With no Access-Token parameter, the request carries the stored token only if
     * AccessTokenInterceptor finds one.
     */
    @FormUrlEncoded
    @POST("/account/create_and_assoc_phone.json")
    suspend fun createAndAssociatePhone(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * 获取登录方式列表
     */
    @GET("/account/login_method_list.json")
    suspend fun getLoginMethodList(
        @Header("Unlogin-Token") token: String,
        @QueryMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginMethodBean.ResponseBean>

    /**
     * 创建用户
     */
    @FormUrlEncoded
    @Headers("Skip-Access-Token: true", "Ignore_Access_Token: true")
    @POST("/account/create.json")
    suspend fun createAccount(
        @Header("Unlogin-Token") unloginToken: String,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<MeltaZaLoginSuccessBean>

    /**
     * sso检查accessToken
     */
    @FormUrlEncoded
    @Headers("Ignore_Access_Token: true")
    @POST("/sso/check_access_token.json")
    suspend fun checkSsoAccessToken(@FieldMap paramMap: HashMap<String, String>): AccountApiResult<MeltaZaLoginSsoCheckBean.ResponseBean>

    /**
     * 检查设备登录密码
     */
    @GET("/common/check_device_login_pwd")
    @Headers("Ignore_Access_Token: true")
    suspend fun checkDeviceLoginPwd(@Header("Unlogin-Token") unLoginToken: String?,
                                    @QueryMap paramMap: HashMap<String, String>): AccountApiResult<MeltaZaCheckDevicePwdBean.ResponseBean>
    /**
     *设备登录密码列表校验
     */
    @FormUrlEncoded
    @POST("/common/check_device_login_pwd_list")
    suspend fun checkDeviceLoginPwdList(
        @Header("Access-Token") accessToken: String?,
        @FieldMap map: HashMap<String, String>
    ): AccountApiResult<JsonElement>

    /**
     * 获取业务序列
     */
    @GET("/common/get_biz_seq")
    suspend fun getBizSeq(@Header("Unlogin-Token") unloginToken: String, @QueryMap paramMap: HashMap<String, String>): AccountApiResult<BizSeqBean>

    /**
     *更新二维码状态
     */
    @FormUrlEncoded
    @POST("qr/update_status")
    suspend fun updateQrStatus(@FieldMap paramMap: HashMap<String, String>): AccountApiResult<QrStatus>

    /**判断是否可信*/
    @FormUrlEncoded
    @POST("/users_safety/is_credibility.json")
    suspend fun checkIfCredibility(
        @Header("Unlogin-Token") unloginToken: String,
        @Header("Access-Token") accessToken: String?,
        @FieldMap paramMap: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     *激活应用
     */
    @FormUrlEncoded
    @POST("/account/active_app")
    suspend fun activateApp(
        @Header("Unlogin-Token") unLoginToken: String,
        @Header("Access-Token") accessToken: String,
        @FieldMap map: HashMap<String, String>
    ): AccountApiResult<Any>

    /**
     * Carries only Ignore_Access_Token, which AccessTokenInterceptor does not read, so a stored
     * token can still be added. The query is signed as for any bodiless request.
     */
    @GET("/init/get_app_config.json")
    @Headers("Ignore_Access_Token: true")
    suspend fun getAppConfig(@QueryMap paramMap: HashMap<String, String>): AccountApiResult<MeltaZaConfigBean.Response>

    /**
     *检查是否下线
     */
    @GET("/account/check_offline.json")
    suspend fun checkOffline(@QueryMap map: HashMap<String, String>): AccountApiResult<MeltaZaCheckOfflineBean.ResponseBean>
}
