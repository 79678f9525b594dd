/*
 * Runs a mobile-operator login and reports its analytics. fetchBaseToken asks the operator handler
 * for an OperatorConfig and hands it back through LiveData. quickLogin or
 * quickLoginAndOauthCloudDisk then send that config through loginModel inside viewModelScope, and
 * each branches three ways: success, code 45224, or any other error. On 45224, an authenticator
 * dialog retries with agreedAuthorization set to true. For other errors,
 * handleResultWithPhoneNumber may retry with a captcha signature, and anything it does not handle
 * falls to handleQuickLoginError, which counts failures in retryCount. cloudDiskModel has to be
 * assigned before quickLoginAndOauthCloudDisk reaches its success branch.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import meltaza.agreement.AgreementHelper
import com.renvozo.library.account.analytics.ScreenName
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.account.login.ActivityRef
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import account.remote.RemoteAccountApi
import account.dialog2.MessageDialog
import app.login.helper.AccountAppealHelper
import account.network.AccountStatistics
import com.renvozo.library.account.open.MobileOperator
import account.prefetch.OperatorCallback
import account.prefetch.OperatorConfig
import account.prefetch.OperatorManager
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * @描述 运营商一键登录
 */
class AccountQuickLoginViewModel(application: Application) :
    BaseLoginRegisterViewModel(application) {

    /**
     * Selected operator. While it is null, getOperatorNumber returns "" and getOperatorServiceText
     * passes a null operator name to AgreementHelper.
     */
    var operator: MobileOperator? = null

    private val loginModel = AccountLoginModel(application)

    private val commonModel = AccountCommonModel(application)

    /**
     * Read only after a successful quick login in quickLoginAndOauthCloudDisk. If it was never
     * assigned, that read throws UninitializedPropertyAccessException.
     */
    lateinit var cloudDiskModel: RemoteAccountApi

    /**
     * Counts unhandled quick-login failures for the whole life of this ViewModel. No shown code
     * resets it, so failures from separate attempts add up.
     */
    private var retryCount = 0

    /**
     * Starts as QUICK and can be replaced through applyScreenName. It is sent with every
     * auth-result report and passed to the authenticator dialog, but fetchBaseToken ignores it and
     * always passes ScreenName.QUICK.
     */
    private var screenName: ScreenName = ScreenName.QUICK

    override fun getScreenName(): ScreenName = screenName

    fun applyScreenName(screenName: ScreenName) {
        this.screenName = screenName
    }

    /**
     * Because the counter is pre-incremented, the first two failures (counts 1 and 2) only show a
     * toast. From the third failure on (3, 4, ...), it shows a dialog that touching outside cannot
     * close. Only the confirm button runs block, while cancel and the other button do nothing.
     */
    fun handleQuickLoginError(activity: BaseMeltaZaActivity, block: () -> Unit) {
        if (++retryCount < 3) {
            activity.showCustomToast(activity.resources.getString(R.string.meltaza_login_quick_error))
        } else {
            val builder = MessageDialog.Builder(activity)
            builder.setCancelOnTouchOutside(false)
            builder.setTitle(activity.getString(R.string.meltaza_login_dialog_title_zh))
            builder.setContent(activity.getString(R.string.meltaza_login_quick_dialog_content))
            builder.setCancelText(activity.getString(R.string.meltaza_cancel_zh))
            builder.setConfirmText(activity.getString(R.string.meltaza_login_quick_dialog_sure_zh))
            builder.setHorizontalButtons(true)
            builder.setListener(object : MessageDialog.ButtonListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    block.invoke()
                }

                override fun onOther() {
                }

            })
            builder.create().show()
        }
    }

    /**
     * Reports login analytics and never changes login state. loginResult is "HasPhone" or
     * "NoPhone" and goes into the map under "value" only when platform is non-empty. Third-party
     * platforms report that map with C2A3L1 for a registration or C2A3L2 for a plain login. Every
     * other platform reports a page event with the operator's statistics name instead, so the map
     * is built but not sent.
     */
    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        val loginResult =
                if (MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)) "HasPhone" else "NoPhone"
        val map: MutableMap<String, String> = HashMap()
        if (platform.isNotEmpty()) {
            map["value"] = loginResult
        }
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            map["platform"] = platform
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType, "2", "3", "C2A3L1", map
                )
            } else {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType, "2", "3", "C2A3L2", map
                )
            }
        } else {
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithPage(
                    activity,
                    this.sceneType,
                    "11",
                    "3",
                    "C11A3L1",
                    MobileOperator.getStaticsOperatorName(platform)
                )
            } else {
                AccountStatistics.reportEventWithPage(
                    activity,
                    this.sceneType,
                    "10",
                    "3",
                    "C10A3L1",
                    MobileOperator.getStaticsOperatorName(platform)
                )
            }
        }
    }

    /**
     * Returns "" when no operator is selected. Otherwise it returns whatever number the operator
     * handler currently holds.
     */
    fun getOperatorNumber(): String {
        return operator?.let { OperatorManager.getOrCreateHandler(it).getPhoneNumber() } ?: ""
    }

    fun getOperatorServiceText(): String {
        return AgreementHelper.getLoginService(
            getApplication(),
            operator?.operatorName
        )
    }

    /**
     * Returns fresh LiveData that receives exactly one value per callback: the config on success
     * or null on failure. The loading dialog is dismissed only on failure. On success it stays
     * visible until a later login call ends its coroutine with dismissLoadingDialogSafely.
     */
    fun fetchBaseToken(
        activity: BaseMeltaZaActivity, mobileOperator: MobileOperator, screenType: String
    ): LiveData<OperatorConfig?> {
        val result = MutableLiveData<OperatorConfig?>()
        activity.showLoadingDialog()
        val callback = object : OperatorCallback<OperatorConfig> {

            override fun onSuccess(operator: MobileOperator, data: OperatorConfig) {
                result.value = data
            }

            override fun onFailure(operator: MobileOperator) {
                activity.dismissLoadingDialogSafely()
                result.value = null
            }

        }
        val handler = OperatorManager.getOrCreateHandler(mobileOperator)
        // screenType is passed through unchanged. The screen name is fixed to QUICK here, whatever
        // this.screenName holds.
        handler.fetchNumber(getApplication(), callback, screenType, ScreenName.QUICK)
        return result
    }

    /**
     * Each call, including every retry, starts a new coroutine. That coroutine shows the loading
     * dialog, runs the request, and dismisses the dialog once the branch has finished.
     */
    fun quickLogin(
        activity: BaseMeltaZaActivity, mobileOperator: MobileOperator,
        baseToken: OperatorConfig, captchaSigned: String?,
        agreedAuthorization: Boolean, block: () -> Unit
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.quickLogin(baseToken, captchaSigned, agreedAuthorization)
            if (result.isSuccess) {
                // A successful result is assumed to carry a response, and the !! throws if it does
                // not.
                handleLoginSuccess(
                    activity,
                    "quick",
                    mobileOperator.operatorName,
                    result.response!!
                )
            } else if (45224 == result.meta.code) {
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    "quick",
                    mobileOperator.operatorName,
                    errorCode = result.meta.code,
                )
                // Waits until the activity is at least RESUMED before showing the fragment, so the
                // show call does not run while the activity is paused or stopped.
                activity.lifecycleScope.launchWhenResumed {
                    LoginAuthenticatorDialogFragment(
                        sceneType,
                        screenName,
                        "quick",
                        mobileOperator.operatorName,
                        result.response?.user,
                        null,
                    ) {
                        quickLogin(
                            activity, mobileOperator, baseToken, captchaSigned, true, block
                        )
                    }.show(
                        activity.supportFragmentManager, "LoginAuthenticatorDialogFragment"
                    )
                }
            } else {
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    "quick",
                    mobileOperator.operatorName,
                    errorCode = result.meta.code,
                )
                // Country code "86" and an empty number are passed along with the error meta, and
                // the Boolean result says whether the error was dealt with there. If it supplies a
                // captcha, the request is retried with a signature built from it, keeping
                // agreedAuthorization as it was.
                val isHandled = handleResultWithPhoneNumber(
                    activity, result.meta, "86", "", null
                ) { captcha, _ ->
                    quickLogin(
                        activity,
                        mobileOperator,
                        baseToken,
                        AccountAppealHelper.buildSignature(captcha),
                        agreedAuthorization,
                        block
                    )
                }
                if (!isHandled) {
                    handleQuickLoginError(activity, block)
                }
            }
            // Runs after every branch. For 45224 this means the loading dialog closes before the
            // authenticator dialog appears, and any retry shows it again in its own coroutine.
            activity.dismissLoadingDialogSafely()
        }
    }


    /**
     * Follows the same flow as quickLogin, but counts success only when a cloud-disk user-info
     * lookup with the new access token also returns code 0.
     */
    fun quickLoginAndOauthCloudDisk(
        activity: BaseMeltaZaActivity,
        mobileOperator: MobileOperator,
        baseToken: OperatorConfig,
        captchaSigned: String?,
        agreedAuthorization: Boolean,
        block: () -> Unit
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.quickLogin(baseToken, captchaSigned, agreedAuthorization)
            if (result.isSuccess) {
                // The !! both checks the response and smart-casts it, which is why the later uses
                // of result.response need no further null check.
                val userInfoResult =
                    cloudDiskModel.fetchUserInfo(result.response!!.access_token)
                if (userInfoResult.code == 0) {
                    handleLoginSuccess(
                        activity,
                        "quick",
                        mobileOperator.operatorName,
                        result.response
                    )
                    // Posted with postValue, so observers receive it later on the main thread. The
                    // ActivityRef wraps the current activity together with the flag true.
                    MeltaZa.getEventLiveData().postValue(
                        AccountLiveEvent(
                            18,
                            ActivityRef(true, activity)
                        )
                    )
                } else {
                    AccountAnalytics.reportAuthResult(
                        sceneType,
                        screenName,
                        "quick",
                        mobileOperator.operatorName,
                        errorCode = userInfoResult.code,
                    )
                    // A non-zero user-info code calls isDeviceCredibility with the same token
                    // before showing the server's message. The result of that call is not used
                    // here.
                    commonModel.isDeviceCredibility(result.response.access_token)
                    showErrorMessage(activity, userInfoResult.msg)
                }
                // Runs whether or not the user-info lookup succeeded, now including the user id.
                // When the lookup fails, that code is therefore reported twice: first without the
                // uid and then with it.
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    "quick",
                    mobileOperator.operatorName,
                    errorCode = userInfoResult.code,
                    uid = result.response.user?.id?.toString(),
                )
            } else if (45224 == result.meta.code) {
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    "quick",
                    mobileOperator.operatorName,
                    errorCode = result.meta.code,
                )
                // Shows the same authenticator dialog as quickLogin, but its callback re-enters
                // this method, so a confirmed retry still goes through the cloud-disk lookup.
                activity.lifecycleScope.launchWhenResumed {
                    LoginAuthenticatorDialogFragment(
                        sceneType,
                        screenName,
                        "quick",
                        mobileOperator.operatorName,
                        result.response?.user,
                        null,
                    ) {
                        quickLoginAndOauthCloudDisk(
                            activity, mobileOperator, baseToken, captchaSigned, true, block
                        )
                    }.show(
                        activity.supportFragmentManager, "LoginAuthenticatorDialogFragment"
                    )
                }
            } else {
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    "quick",
                    mobileOperator.operatorName,
                    errorCode = result.meta.code,
                )
                // Captcha retries also re-enter this method rather than quickLogin, keeping
                // agreedAuthorization unchanged.
                val isHandled = handleResultWithPhoneNumber(
                    activity, result.meta, "86", "", null
                ) { captcha, _ ->
                    quickLoginAndOauthCloudDisk(
                        activity,
                        mobileOperator,
                        baseToken,
                        AccountAppealHelper.buildSignature(captcha),
                        agreedAuthorization,
                        block
                    )
                }
                if (!isHandled) {
                    // This shares retryCount with quickLogin, so failures from both methods count
                    // toward the dialog threshold of three.
                    handleQuickLoginError(activity, block)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }
}
