/*
 * Phone registration view model that wraps PhoneRegisterModel calls in LiveData. Each call builds
 * a new liveData block, which runs the request when observed and emits its single result.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.renvozo.library.account.activity.model.PhoneRegisterModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import account.access.AccountAnalytics

class PhoneRegisterViewModel(application: Application) : BaseLoginRegisterViewModel(application) {
    val phoneRegisterModel = PhoneRegisterModel(getApplication())

    override fun getScreenName(): ScreenName {
        return ScreenName.PHONE_REGISTER
    }

    fun requestIsPasswordStrong(password: String): LiveData<AccountApiResult<Any>> {
        return liveData {
            emit(phoneRegisterModel.requestIsPasswordStrong(password))
        }
    }

    /**
     * Reports the meta code of the SMS request to AccountAnalytics as a register service event
     * before emitting the result. Observers therefore see the result only after the report call
     * returns.
     */
    fun requestSmsCode(
        areaCode: String,
        phoneNum: String,
        captchaSigned: String?
    ): LiveData<AccountApiResult<Any>> {
        return liveData {
            phoneRegisterModel.requestSmsCode(areaCode, phoneNum, captchaSigned).also {
                AccountAnalytics.reportService(
                    it.meta.code,
                    0,
                    "register", false
                )
                emit(it)
            }
        }
    }
}
