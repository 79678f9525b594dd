/*
 * Drives the cloud-disk OAuth steps. It requests an SMS code, and on success starts a 60-second
 * countdown published through countDownLiveData. It logs in either with the current access token
 * alone or with phone, area code and SMS code. Each call runs in viewModelScope and shows the
 * activity's loading dialog around the remote request. A failure is passed to showMetaError, while
 * a successful login posts AccountLiveEvent 18 to MeltaZa's event LiveData.
 */
package com.renvozo.library.account.activity.clouddisk.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.analytics.ScreenName
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.event.AccountLiveEvent
import account.remote.RemoteAccountApi
import app.account.login.ActivityRef
import kotlinx.coroutines.launch

class AccountOAuthViewModel(application: Application) : BaseLoginRegisterViewModel(application) {

    /**
     * Must be assigned before any request method runs; otherwise the coroutine throws when it
     * reads this lateinit field.
     */
    lateinit var cloudDiskModel: RemoteAccountApi

    /**
     * Holds at most one timer: startCountDown cancels the previous one, and onCleared stops it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Carries the remaining milliseconds on each tick and -1 at the end, so observers can tell
     * when the countdown has finished.
     */
    val countDownLiveData = MutableLiveData<Long>()

    override fun getScreenName(): ScreenName = TODO("")

    fun getSmsVerifyCode(activity: BaseMeltaZaActivity, areaCode: String, phoneNum: String) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val bean = cloudDiskModel.checkAccountState(
                MeltaZa.getAccessToken(),
                areaCode,
                phoneNum
            )
            if (bean.isSuccess) {
                startCountDown()
            } else {
                showMetaError(activity, bean)
            }
            // Reached on both success and failure, so the dialog closes either way.
            activity.dismissLoadingDialogSafely()
        }
    }


    fun oauthLogin(
        activity: BaseMeltaZaActivity,
        screenName: ScreenName,
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val bean = cloudDiskModel.fetchUserInfo(MeltaZa.getAccessToken())
            if (bean.isSuccess) {
                MeltaZa.getEventLiveData()
                    .postValue(AccountLiveEvent(18, ActivityRef(false, activity)))
            } else {
                showMetaError(activity, bean)
            }
            // The result code is reported whether the login succeeded or failed.
            AccountAnalytics.reportAuthResult(
                sceneType, screenName, null,
                null, bean.code, MeltaZa.getUid()
            )
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * This overload signs in with area code, phone number and SMS code rather than with the token
     * alone.
     */
    fun oauthLogin(
        activity: BaseMeltaZaActivity,
        areaCode: String,
        phoneNum: String,
        verifyCode: String,
        screenName: ScreenName
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val bean = cloudDiskModel.loginWithCredentials(
                MeltaZa.getAccessToken(),
                areaCode,
                phoneNum,
                verifyCode
            )
            if (bean.isSuccess) {
                MeltaZa.getEventLiveData()
                    .postValue(AccountLiveEvent(18, ActivityRef(false, activity)))
            } else {
                showMetaError(activity, bean)
            }
            AccountAnalytics.reportAuthResult(
                sceneType, screenName, null,
                null, bean.code, MeltaZa.getUid()
            )
            activity.dismissLoadingDialogSafely()
        }
    }

    private fun startCountDown() {
        countDownTimer?.cancel()
        // Runs for 60000 ms with a tick every 1000 ms, so the posted values step down from about
        // 60000 to 1000, followed by -1.
        countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                countDownLiveData.postValue(-1)
            }

            override fun onTick(millis: Long) {
                countDownLiveData.postValue(millis)
            }
        }.start()
    }

    override fun onCleared() {
        // Cancelled before super.onCleared so that the timer stops posting once the ViewModel is
        // gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }

}
