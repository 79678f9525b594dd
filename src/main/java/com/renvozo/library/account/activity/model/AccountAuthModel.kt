/*
 * Sends a QR code's new status to the account server and returns the server's answer, with errors
 * handled by handleHttpException, as an AccountApiResult of QrStatus.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import account.api.MeltaZa.getServerUrl
import app.util.QrStatus
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests.getCommonParams
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.AccountApiResult

class AccountAuthModel(private val application: Application) {
    suspend fun scanQrCode(qrCode: String, status: String): AccountApiResult<QrStatus> {
        // The map starts from getCommonParams, so qr_code and status go alongside the shared
        // fields it supplies.
        val params = getCommonParams().apply {
            this["qr_code"] = qrCode
            this["status"] = status
        }
        val service =
            RetrofitProvider.createService(getServerUrl(), AccountApiService::class.java)
        return handleHttpException(application, "AccountCommonModel#scanQrCode", true) {
            service.updateQrStatus(params)
        }
    }
}
