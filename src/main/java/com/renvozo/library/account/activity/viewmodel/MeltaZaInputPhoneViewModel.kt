/*
 * Requests an SMS verification code for a phone number and opens the verify-phone screen when the
 * request succeeds. requestVerifyCode shows a loading dialog and asks PhoneVerifyModel for the
 * code. It reports the result code to AccountAnalytics and then branches on the result. Success
 * starts MeltaZaVerifyPhoneActivity with the caller's requestCode. A captcha error opens a captcha
 * dialog whose answer reruns the same request, and any other error goes to showMetaError.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.lifecycleScope
import account.access.AccountAnalytics
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.PhoneVerifyModel
import com.renvozo.library.account.activity.verify.MeltaZaVerifyPhoneActivity
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import kotlinx.coroutines.launch

class MeltaZaInputPhoneViewModel(application: Application) : BaseViewModel(application) {

    val phoneVerifyModel = PhoneVerifyModel(application)

    fun requestVerifyCode(activity: BaseMeltaZaActivity, phoneDataBean: MeltaZaVerifyPhoneDataBean,
                          captcha: String?, requestCode: Int) {
        // Runs in the activity's scope, so the request is cancelled if the activity is destroyed
        // before it finishes, and the destroyed activity is not held.
        activity.lifecycleScope.launch {
            activity.showLoadingDialog()
            val result = phoneVerifyModel.requestSmsCode(captcha, phoneDataBean)
            activity.dismissLoadingDialog()
            // meta holds the server's code and message, which the analytics report and every
            // branch below read.
            var meta = result.meta
            AccountAnalytics.reportService(meta.code, 0, "verification", false)
            if (result.isSuccess) {
                activity.dismissLoadingDialog()
                MeltaZaVerifyPhoneActivity.start(activity, requestCode, phoneDataBean)
            } else if (isCaptchaError(meta.code, meta.msg)) {
                CaptchaDialogHelper.handleErrorCode(activity, meta.code, meta.msg, null) { signature, _ ->
                    val signature1 = AccountAppealHelper.buildSignature(signature)
                    requestVerifyCode(activity, phoneDataBean, signature1, requestCode)
                }
            } else {
                showMetaError(activity, meta)
            }

            // Reached after every branch, so the loading dialog is closed whatever the result was.
            activity.dismissLoadingDialogSafely()
        }
    }

}
