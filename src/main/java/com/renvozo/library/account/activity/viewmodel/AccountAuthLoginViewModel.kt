/*
 * Sends a QR code to AccountAuthModel.scanQrCode. Each method passes a different fixed second
 * argument ("1", "2" or "3"). authLogin and scanQrCode return liveData blocks that make the call
 * once observed and emit its single result.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.renvozo.library.account.activity.model.AccountAuthModel
import com.renvozo.library.account.bean.AccountApiResult
import app.util.QrStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 授权登录的业务逻辑
 */
class AccountAuthLoginViewModel(application: Application) : BaseViewModel(application) {

    private val model = AccountAuthModel(application)

    fun authLogin(qrCode: String): LiveData<AccountApiResult<QrStatus>> = liveData {
        emit(model.scanQrCode(qrCode, "3"))
    }

    fun cancelLogin(qrCode: String) {
        // Fire-and-forget: the result is discarded, and the call is not cancelled with this view
        // model.
        GlobalScope.launch {
            model.scanQrCode(qrCode, "2")
        }
    }

    fun scanQrCode(qrCode: String): LiveData<AccountApiResult<QrStatus>> = liveData {
        emit(model.scanQrCode(qrCode, "1"))
    }

}
