/*
 * Completes Huawei ID sign-in and binding once the HMS auth activity returns, and signs out
 * through the stored auth service. onActivityResult parses the result intent. For request code
 * 10020 it passes a HuaWeiPlatformToken to MeltaZa.requestThirdLogin. For 10021 it hands the same
 * token to MeltaZa.dispatchLoginAuth together with the web view held weakly in webViewRef. Both
 * paths first require HuaweiAvailability.isSupported() and a non-null authParams. Failures,
 * including thrown exceptions and missing account fields, end in an AccountLogReport warning
 * instead of propagating.
 */
package account.huawei

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.account.ui.DeviceInfo2
import account.api.MeltaZa
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.open.HuaWeiPlatformToken
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.webview.core.CommonWebView
import java.lang.ref.WeakReference

object HuaweiLoginHelper {

    //Huawei config
    private var authService: HuaweiIdAuthService? = null
    private var authParams: HuaweiIdAuthParams? = null
    private var appId: String? = null

    /**
     * Held weakly so this singleton does not keep a web view, and its activity, alive. The bind
     * branch is skipped once the view has been collected.
     */
    private var webViewRef: WeakReference<CommonWebView>? = null



    /**
     * Reads the HUAWEI_ACCOUNT_APP_ID manifest meta-data and caches it. A null result is not
     * cached, so the lookup runs again on the next call.
     */
    fun getAppId(context: Context): String? {
        if (appId == null) {
            appId = DeviceInfo2.getMetaDataValue(context, "HUAWEI_ACCOUNT_APP_ID")
        }
        return appId
    }

    @JvmStatic
    fun signOut() {
        // When authService is null the ?. chain does nothing and no listener is attached.
        if (!HuaweiAvailability.isSupported()) return
        authService?.signOut()?.apply {
            addOnFailureListener {
                onSignOutFailed(it)
            }
            addOnSuccessListener {
                onSignOutSucceeded(it)
            }
        }
    }


    private fun onSignOutFailed(e: Exception) {
        MeltaZaLog.info("signOut huawei fail.")
    }

    private fun onSignOutSucceeded(void: Void?) {
        MeltaZaLog.info("signOut huawei success")
    }

    @JvmStatic
    fun onActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!HuaweiAvailability.isSupported()) return
        // Without authParams the result is ignored for every request code.
        if (authParams == null) return
        // Set only when all required account fields were present and the token was handed on. It
        // decides whether the warning report below is sent.
        var success = false
        // Any other request code falls through with no effect.
        when (requestCode) {
            10020 -> {
                try {
                    // Any exception from here on is caught below and reported with its message.
                    // This includes a failed cast of task.result to AuthHuaweiId or of
                    // task.exception to ApiException.
                    val task = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
                    if (task.isSuccess) {
                        val account = task.result as AuthHuaweiId
                        // Account details are written to the log only when debug logging is
                        // enabled.
                        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                            MeltaZaLog.debug("HuaweiAccount:$account")
                        }
                        // The nested lets require idToken, the app id, unionId and displayName to
                        // be non-null, while avatarUriString may be null. If any required value is
                        // null, success stays false and the whole account is reported.
                        account.idToken?.let { accountToken ->
                            val context = activity.applicationContext
                            val huaweiAppId = getAppId(context)

                            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                                MeltaZaLog.debug("huaweiAppId:$huaweiAppId")
                            }

                            huaweiAppId?.let {
                                account.unionId?.let { baseID ->
                                    account.displayName?.let { nickName ->
                                        val huaweiPlatformInfo = HuaWeiPlatformToken(
                                                idToken = accountToken,
                                                appId = it,
                                                unionId = baseID,
                                                displayName = nickName,
                                                avatar = account.avatarUriString)
                                        MeltaZa.requestThirdLogin(activity, huaweiPlatformInfo,
                                                MeltaZaPlatform.HUAWEI)
                                        success = true
                                    }
                                }
                            }
                        }

                        if (!success) {
                            AccountLogReport.report(AccountLogReport.Level.W,
                                    AccountLogReport.Sense.LOGIN,
                                    AccountLogReport.Field.DEBUG_INFO, "Huawei",
                                    "sign in failed.Debug:$account")
                        }
                    } else {
                        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                            val exception = task.exception as ApiException
                            MeltaZaLog.info("sign in failed statusCode:" + exception.statusCode)
                        }
                        // A sign-in cancelled by the user is not reported. Any other failure is
                        // reported with its HMS status code.
                        if (!task.isCanceled) {
                            AccountLogReport.report(AccountLogReport.Level.W,
                                    AccountLogReport.Sense.LOGIN,
                                    AccountLogReport.Field.DEBUG_INFO, "Huawei",
                                    "sign in failed :" + (task.exception as ApiException).statusCode)
                        }
                    }
                } catch (e: Throwable) {
                    // Catching Throwable keeps a malformed result intent or an unexpected result
                    // type from escaping the activity's result callback.
                    AccountLogReport.report(AccountLogReport.Level.W,
                            AccountLogReport.Sense.LOGIN,
                            AccountLogReport.Field.DEBUG_INFO, "Huawei",
                            "sign in failed.Exception:${e.message}")
                }

            }
            // Bind flow: the token goes back to the web page through dispatchLoginAuth instead of
            // starting a login. Nothing runs when webViewRef is null or its view has been cleared.
            10021 -> {
                //bind
                webViewRef?.get()?.let { webView ->
                    try {
                        val task = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
                        if (task.isSuccess) {
                            val account = task.result as AuthHuaweiId
                            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                                MeltaZaLog.debug("HuaweiAccount:$account")
                            }
                            account.idToken?.let { accountToken ->
                                val context = activity.applicationContext
                                val huaweiAppId = getAppId(context)

                                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                                    MeltaZaLog.debug("huaweiAppId:$huaweiAppId")
                                }

                                huaweiAppId?.let {
                                    account.unionId?.let { baseID ->
                                        account.displayName?.let { nickName ->
                                            val huaweiPlatformInfo = HuaWeiPlatformToken(
                                                    idToken = accountToken,
                                                    appId = it,
                                                    unionId = baseID,
                                                    displayName = nickName,
                                                    avatar = account.avatarUriString)
                                            MeltaZa.dispatchLoginAuth(activity, webView,
                                                    huaweiPlatformInfo,
                                                    MeltaZaPlatform.HUAWEI, 1)
                                            success = true
                                        }
                                    }
                                }
                            }

                            // Same rule as sign-in: a missing required field leaves success false
                            // and the account is reported.
                            if (!success) {
                                AccountLogReport.report(AccountLogReport.Level.W,
                                        AccountLogReport.Sense.LOGIN,
                                        AccountLogReport.Field.DEBUG_INFO, "Huawei",
                                        "bind failed.Debug:$account")
                            }
                        } else {
                            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                                val exception = task.exception as ApiException
                                MeltaZaLog.info("bind failed statusCode:" + exception.statusCode)
                            }
                            // Unlike the sign-in branch, there is no isCanceled check here, so a
                            // cancelled bind is reported as well.
                            AccountLogReport.report(AccountLogReport.Level.W,
                                    AccountLogReport.Sense.LOGIN,
                                    AccountLogReport.Field.DEBUG_INFO, "Huawei",
                                    "bind failed :" + (task.exception as ApiException).statusCode)
                        }
                    } catch (e: Throwable) {
                        AccountLogReport.report(AccountLogReport.Level.W,
                                AccountLogReport.Sense.LOGIN,
                                AccountLogReport.Field.DEBUG_INFO, "Huawei",
                                "bind failed.Exception:${e.message}")

                    }
                }
            }
        }
    }
}
