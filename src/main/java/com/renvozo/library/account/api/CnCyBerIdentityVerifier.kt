/*
 * Starts identity verification through the national network identity app. It checks that the app
 * is installed, fetches a bizSeq from the server, then opens ThirdPartyLoginActivity with that
 * bizSeq. The request type, mode, bizSeq and listener are kept in this singleton so that
 * notifyResult can later pass them back with the outcome. Only one verification's state is held at
 * a time, and each start overwrites it.
 */
package com.renvozo.library.account.api

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import account.network.AccountEventCallback
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.MeltaZaLog
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * 通过国家网络身份认证 APP 进行身份校验
 */
object CnCyBerIdentityVerifier {
    private var cnRequestType = 0
    private var cnMode = 0
    private var bizSeq: String = ""
    /**
     * Held weakly, so once the listener has been garbage collected, notifyResult does nothing.
     */
    private var callbackRef =
        WeakReference<AccountEventCallback>(null)

    /**
     * Passes back the values stored by the latest start, together with the outcome given here.
     */
    fun notifyResult(code: String?, accessToken: String? = "", message: String? = "") {
        callbackRef.get()?.onEvent(
            cnRequestType, cnMode, bizSeq, code, accessToken, message
        )
    }

    fun start(
        activity: BaseMeltaZaActivity,
        sceneType: SceneType,
        requestType: Int,
        cnMode: Int,
        accountEventCallback: AccountEventCallback
    ) {
        try {
            // getPackageInfo throws when the package is not installed. Returning here leaves any
            // stored state from an earlier call unchanged.
            activity.packageManager.getPackageInfo("cn.cyberIdentity.certification", 0)
        } catch (e: Exception) {
            activity.showMessage("您的国家网络身份认证APP版本过低或未安装")
            return
        }
        // bizSeq is not set here but only after the server call succeeds, so until then it keeps
        // the previous verification's value.
        this.callbackRef = WeakReference(accountEventCallback)
        this.cnRequestType = requestType
        this.cnMode = cnMode

        try {
            // The class is looked up by name. If it is missing, this throws and is only logged
            // below, after the listener, type and mode have already been replaced.
            val thirdPartyLoginActivityClass =
                Class.forName("com.renvozo.account.thirdparty.ThirdPartyLoginActivity")
            activity.lifecycleScope.launch {
                activity.showLoadingDialog()
                val accountLoginModel = AccountLoginModel(activity.application)
                val result = accountLoginModel.getBizSeqId()

                if (result.isSuccess) {
                    bizSeq = result.data?.bizSeq ?: ""
                    val intent = Intent(activity, thirdPartyLoginActivityClass)
                    intent.putExtra("login", true)
                    intent.putExtra("appId", activity.getString(R.string.account_cn_cyber_identity_id))
                    intent.putExtra("bizSeq", bizSeq)
                    intent.putExtra("type", cnMode)
                    activity.startActivity(intent)
                } else {
                    // Both branches use the same fallback message when meta.msg is null. Only the
                    // toast style depends on sceneType.
                    if (sceneType == SceneType.FULL_SCREEN) {
                        activity.showCustomToast(
                            result.meta.msg
                                ?: activity.getString(R.string.meltaza_login_request_error)
                        )
                    } else {
                        activity.showToast(
                            result.meta.msg
                                ?: activity.getString(R.string.meltaza_login_request_error)
                        )
                    }
                }
                activity.dismissLoadingDialogSafely()
            }
        } catch (e: Exception) {
            MeltaZaLog.error(e.toString(), e)
        }
    }
}
