/*
 * Holds the display mode shared by the account ViewModels and routes error and info text to the
 * activity's full-screen or half-screen message. sceneType defaults to FULL_SCREEN and is read on
 * each call, so a change affects only later messages.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.common.enums.SceneType

open class BaseViewModel(application: Application) :
    AndroidViewModel(application) {
    var sceneType = SceneType.FULL_SCREEN

    /**
     * A code counts as a captcha error only when it is 10114 or 24001 and the message is
     * non-empty; code 10114 with a null message returns false.
     */
    fun isCaptchaError(code: Int, codeMsg: String?): Boolean {
        return !TextUtils.isEmpty(codeMsg)
            && (code == 10114
            || code == 24001)
    }

    fun showMetaError(activity: BaseMeltaZaActivity, metaBean: AccountApiResult.MetaBean?) {
        showErrorMessage(activity, metaBean?.msg)
    }

    fun showErrorMessage(activity: BaseMeltaZaActivity, msg: String?) {
        // A null msg falls back to the generic request-error string.
        val defaultMsg = msg ?: activity.getString(R.string.meltaza_login_request_error)
        if (sceneType == SceneType.FULL_SCREEN) {
            activity.showFullScreenMessage(defaultMsg)
        } else {
            activity.showHalfScreenMessage(defaultMsg)
        }
    }

    fun showMessage(baseActivity: BaseMeltaZaActivity, content: String) {
        // This method tests HALF_SCREEN, while showErrorMessage tests FULL_SCREEN, so each method
        // picks its branch from a different value.
        if (sceneType == SceneType.HALF_SCREEN) {
            baseActivity.showHalfScreenMessage(content)
        } else {
            baseActivity.showFullScreenMessage(content)
        }
    }

}
