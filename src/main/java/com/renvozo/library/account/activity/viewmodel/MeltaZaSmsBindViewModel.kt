/*
 * Runs an SMS verification screen that binds, verifies, unbinds or changes a phone number on an
 * account, with a mode read from the launching intent deciding which of these happens.
 * handleLoginSession reads the intent extras and initBinding adapts the screen to that mode.
 * sendSmsCode and requestSmsVerifyCode request a code, and requestSmsCode sends the entered code
 * to the verify, unbind or bind path. All network work goes through a lazily built
 * AccountBindModel, so handleLoginSession must run before that model is first touched. Outcomes
 * reach the screen through base-class LiveData and dialogs, and the finish methods set activity
 * results and broadcast events.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPhoneExtra
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsInputFragmentBinding
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.protocol.MeltaZaJsFunBindPhone
import com.renvozo.library.account.protocol.MeltaZaJsFunChangePhone
import com.renvozo.library.account.util.login.LoginSession
import account.network.AccountStatistics.reportEventBasic
import account.api.MeltaZa
import account.api.LoginParams
import account.event.AccountLiveEvent
import account.access.AccountAnalytics.reportService
import account.webjs.UnbindPhoneJsHandler
import app.account.login.ActivityRefWithFlag
import app.account.login.WeakActivityIndexFlag
import app.account.login.WeakActivityTarget
import app.lib.account.sdk.login.data.AccountActivityRef
import app.account.ui.AccountWebNavigator
import app.account.ui.CaptchaDialogHelper
import app.account.ui.UserStore
import app.login.helper.AccountAppealHelper
import app.login.helper.LoginSuccessHandler
import account.dialog2.BaseDialog2
import account.dialog2.BindPhoneDialog
import account.dialog2.MessageDialog
import account.dialog2.ThrottledClickSpan
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Extends the shared SMS view model and replaces its login-oriented hooks with bind flows. Almost
 * every branch depends on uiMode, which selects the request scene code, the action type sent with
 * code requests and the final result.
 */
class MeltaZaSmsBindViewModel(application: Application) : MeltaZaSmsViewModel(application) {
    /**
     * Starts as CANCEL_AND_BIND and is overwritten by handleLoginSession only when the intent
     * carries a "UiMode" extra.
     */
    var uiMode: BindUIMode = BindUIMode.CANCEL_AND_BIND
    var bindData: MeltaZaBindDataBean = MeltaZaBindDataBean()
    /**
     * Created on first access and captures the bindData instance current at that moment. If
     * bindData is reassigned later, the model keeps the earlier object, so the intent extras must
     * be read before any request runs.
     */
    private val smsBindModel by lazy { AccountBindModel(application, bindData) }

    private var clickListener: View.OnClickListener? = null
    /**
     * Controls whether the already-bound dialog offers the extra button for unbinding the history
     * account. It is read from the intent and defaults to true.
     */
    private var showUnbindOldPhone = true

    /**
     * The listener is only attached when initBinding runs, so it must be set before that call to
     * reach the highlight view.
     */
    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun getScreenName(): ScreenName = ScreenName.SMS_BIND

    /**
     * The session argument is not used. Each extra is applied only when present, because
     * getSerializableExtra returns null for a missing key. The casts require the extras to hold a
     * BindUIMode and a MeltaZaBindDataBean.
     */
    override fun handleLoginSession(activity: FragmentActivity, session: LoginSession?) {
        activity.intent.getSerializableExtra("UiMode")?.let {
            uiMode = it as BindUIMode
        }
        activity.intent.getSerializableExtra("bind_data")?.let {
            bindData = it as MeltaZaBindDataBean
        }
        showUnbindOldPhone = activity.intent.getBooleanExtra("show_unbind_old_phone", true)
    }

    override fun initBinding(
        baseActivity: BaseMeltaZaActivity,
        dataBinding: MeltazaLoginSmsInputFragmentBinding
    ) {
        // Verify and unbind modes show a hint followed by a clickable suffix. For example, a hint
        // of 20 characters and a suffix of 8 put the span over indices 20 to 28 of the joined
        // text.
        if (uiMode == BindUIMode.VERIFY_BIND_PHONE || uiMode == BindUIMode.UNBIND_PHONE) {
            val text = baseActivity.getString(R.string.meltaza_dialog_phone_unavailable)
            val tapHere = baseActivity.getString(R.string.account_sdk_tap_here)
            val clickTextStartIndex = text.length
            val clickTextEndIndex = clickTextStartIndex + tapHere.length
            val textTipString = text + tapHere
            val spannableString = SpannableString(textTipString)
            // A nonzero hintColor from the network config is treated as a color resource id.
            // Otherwise the built-in color resource is used.
            val color = MeltaZa.getNetworkConfig()?.takeIf { it.hintColor != 0 }?.run {
                ContextCompat.getColor(baseActivity, hintColor)
            } ?: ContextCompat.getColor(baseActivity, R.color.color3F66FF)
            // The span opens bindTipText, which is non-empty only in the two modes that reach this
            // branch.
            val clickSpan = ThrottledClickSpan(
                color,
                UrlClickSpan(baseActivity, bindTipText)
            )
            spannableString.setSpan(
                clickSpan,
                clickTextStartIndex,
                clickTextEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
            // TextView click spans only receive taps when a LinkMovementMethod is installed, so
            // without this line the suffix would not react.
            dataBinding.secondLabel.movementMethod = LinkMovementMethod.getInstance()
            dataBinding.secondLabel.visibility = View.VISIBLE
            dataBinding.secondLabel.text = spannableString
        } else if (uiMode == BindUIMode.IGNORE_AND_BIND) {
            dataBinding.highlightTextView.visibility = View.VISIBLE
            dataBinding.highlightTextView.setOnClickListener(clickListener)
        }
    }

    override fun isCodeInputValid(): Boolean = false

    override fun sendSmsCode(
        activity: BaseMeltaZaActivity,
        areaCode: String,
        phoneNum: String,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
        // Statistics are reported only in the two default bind modes. The same gate appears in
        // every click hook below.
        if (isDefaultBindMode) {
            reportEventBasic(activity, sceneType, "4", "2", "C12A2L1S1")
        }
        // The phone data carries the scene code of the current mode as "from", so the server sees
        // which bind flow asked for the code.
        val verifyPhoneDataBean = MeltaZaVerifyPhoneDataBean().apply {
            from = bindSceneCode
            phoneCC = areaCode
            this.phoneNum = phoneNum
        }
        // phoneNumberUI is true here, so on success the phone data is posted instead of starting
        // the countdown.
        requestSmsVerifyCode(activity, true, verifyPhoneDataBean, null, onKeyboardCallback)
    }

    override fun onAgreeChanged(activity: Activity, isAgree: Boolean) {
        if (isDefaultBindMode) {
            if (isAgree) {
                reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S6")
            } else {
                reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S2")
            }
        }
    }

    override fun onSmsLoginClick(activity: BaseMeltaZaActivity) {
        if (isDefaultBindMode) {
            reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S4")
        }
        // Resending needs the phone data held from an earlier send. Without it the click does
        // nothing beyond the report.
        val verifyPhoneDataBean = verifyPhoneLiveData.value ?: return
        // phoneNumberUI is false, so a successful resend restarts the 60-second countdown and
        // leaves the posted phone data untouched.
        requestSmsVerifyCode(activity, false, verifyPhoneDataBean, null, null)
    }

    override fun attachFragment(activity: BaseMeltaZaActivity, fragment: Fragment) {
        if (isDefaultBindMode) {
            reportEventBasic(activity, sceneType, "12", "2", "C12A2L1S5")
        }
        // The picker is started through the fragment so that the result with request code 17 comes
        // back to the fragment, not the activity.
        fragment.startActivityForResult(Intent(fragment.context, MeltaZaMobilePhoneCodeActivity::class.java), 17)
    }

    override fun requestSmsCode(
        activity: BaseMeltaZaActivity,
        inputCode: String,
        isVoiceVerify: Boolean,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
        if (isDefaultBindMode) {
            if (isVoiceVerify) {
                reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S1")
            } else {
                reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S5")
            }
        }
        // Nothing is submitted when no phone data is held. Verify and unbind modes call their own
        // requests, and every other mode runs the registration check below.
        val phoneDataBean = verifyPhoneLiveData.value ?: return
        when (uiMode) {
            BindUIMode.VERIFY_BIND_PHONE -> {
                verifyBindPhone(activity, phoneDataBean, inputCode)
            }

            BindUIMode.UNBIND_PHONE -> {
                unbindPhone(activity, phoneDataBean, inputCode)
            }

            else ->
                viewModelScope.launch {
                    activity.showLoadingDialog()
                    // The phone's registration is checked first. Only is_registered == 0 goes
                    // straight to binding. Any other answer with data ends in the registered-account
                    // dialog.
                    val apiResult = smsBindModel.checkPhoneIsRegistered(phoneDataBean, inputCode)
                    if (apiResult.isSuccess) {
                        val data = apiResult.response as? MeltaZaIsRegisteredBean.ResponseInfo
                        // The loading dialog stays open on this path because bindPhone dismisses
                        // it after its own request.
                        if (data != null && data.is_registered == 0) {
                            bindPhone(activity, phoneDataBean, inputCode)
                        } else {
                            activity.dismissLoadingDialogSafely()
                            // A successful reply without data closes the loading dialog and shows
                            // nothing more.
                            if (data == null) return@launch
                            val loginUser = smsBindModel.loginData
                            val currentUser = data.current_user
                            // Missing name or avatar on the current user is copied from the
                            // external user info of the model's login data, so the dialog can
                            // still show who is signed in.
                            if (loginUser != null && currentUser != null) {
                                if (currentUser.screen_name.isNullOrEmpty()) {
                                    currentUser.screen_name = loginUser.externalUserInfo?.screenName
                                }
                                if (currentUser.avatar.isNullOrEmpty()) {
                                    currentUser.avatar = loginUser.externalUserInfo?.avatar
                                }
                            }
                            showRegisteredAccountDialog(
                                activity,
                                sceneType,
                                data.user,
                                currentUser,
                                phoneDataBean,
                                inputCode
                            )
                        }
                    } else {
                        // Code 25004 gets a modal error dialog whose confirm posts 2 to
                        // bindFailLiveData. Code 20162 also stops the countdown. All other
                        // failures show the server message as a tip.
                        if (25004 == apiResult.meta.code) {
                            activity.dismissLoadingDialogSafely()
                            showErrorDialog(activity, apiResult.meta.msg ?: "")
                        } else {
                            if (20162 == apiResult.meta.code) {
                                stopCountDown()
                            }
                            activity.dismissLoadingDialogSafely()
                            tipLiveData.value = apiResult.meta.msg
                        }
                    }
                }
        }
    }

    /**
     * Runs inside a coroutine launched by requestSmsCode, which has already shown the loading
     * dialog. Its first step after the request is to dismiss that dialog.
     */
    private suspend fun bindPhone(
        activity: BaseMeltaZaActivity,
        verifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        code: String
    ) {
        val result = smsBindModel.bindPhone(verifyPhoneDataBean, code)
        activity.dismissLoadingDialogSafely()
        if (result.isSuccess) {
            val bean = result.response as MeltaZaLoginSuccessBean
            // The bind statistic is reported before routing, on every successful bind.
            reportBindSceneStat(activity)
            val uuid = MeltaZa.getUid()
            // A non-empty register token means the bind is part of registration, so the reply is
            // handled as a login. Otherwise a logged-in user with the same uid gets the
            // bind-success result, and any other case is treated as a login.
            if (smsBindModel.registerToken.isNotEmpty()) {
                LoginSuccessHandler.handleLoginSuccessDefault(activity, bindData.platform, bean)
            } else {
                // The uid returned in the reply is compared as text with the current uid.
                if (MeltaZa.isLoggedIn() && uuid == bean.uid.toString()) {
                    finishWithBindSuccess(activity, verifyPhoneDataBean)
                } else {
                    // The reply's webview token is filled from the model's login data only when
                    // the reply lacks one and the login data has one.
                    if (bean.webview_token.isNullOrEmpty()
                        && !smsBindModel.loginData?.webview_token.isNullOrEmpty()
                    ) {
                        bean.webview_token = smsBindModel.loginData?.webview_token
                    }
                    LoginSuccessHandler.handleLoginSuccessDefault(activity, bindData.platform, bean)
                }
            }
        } else {
            tipLiveData.value = result.meta.msg
        }
    }

    /**
     * On success the activity finishes with RESULT_OK and returns its own launching intent as the
     * result data.
     */
    private fun verifyBindPhone(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val r = smsBindModel.verifySmsCode(phoneDataBean, inputCode)
            activity.dismissLoadingDialogSafely()
            if (r.isSuccess) {
                activity.showMessageRes(R.string.account_sdk_verify_success_please_setting_new_phone)
                finishWithVerifyResult(activity)
            } else {
                tipLiveData.value = r.meta.msg
            }
        }
    }

    /**
     * The phone data may be null here and is passed to the model as it is. On success the unbind
     * result is built and the activity finishes.
     */
    fun unbindPhone(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean?,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val r = smsBindModel.unbindPhone(phoneDataBean, inputCode)
            activity.dismissLoadingDialogSafely()
            if (r.isSuccess) {
                activity.showMessageRes(R.string.account_sdk_verify_success_the_phone_is_unbind)
                finishWithUnbindResult(activity)
            } else {
                tipLiveData.value = r.meta.msg
            }
        }
    }

    /**
     * This click asks for a voice code rather than an SMS. It does nothing when no phone data is
     * held.
     */
    override fun onSmsRegisterClick(activity: BaseMeltaZaActivity) {
        val verifyPhoneDataBean = verifyPhoneLiveData.value ?: return
        if (isDefaultBindMode) {
            reportEventBasic(activity, sceneType, "12", "2", "C12A2L2S7")
        }
        requestVoiceVerifyCode(activity, verifyPhoneDataBean, null)
    }

    /**
     * captchaSigned is null on the first try. After a captcha error, the dialog callback calls
     * this method again with a signature built from the solved captcha, which starts a new
     * coroutine and a new loading dialog.
     */
    private fun requestVoiceVerifyCode(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val r = smsBindModel.requestVoiceVerifyCode(
                sceneType,
                phoneActionType,
                phoneDataBean,
                captchaSigned
            )
            // Every response code is reported before branching, whether the request succeeded or
            // failed.
            reportService(r.meta.code, 0, phoneActionType, false)
            if (r.isSuccess) {
                activity.dismissLoadingDialogOnSuccess()
                startCountDown(60L)
            } else {
                if (isCaptchaError(r.meta.code, r.meta.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity,
                        r.meta.code,
                        r.meta.msg,
                        null
                    ) { captcha, _ ->
                        requestVoiceVerifyCode(
                            activity,
                            phoneDataBean,
                            AccountAppealHelper.buildSignature(captcha)
                        )
                    }
                } else {
                    tipLiveData.value = r.meta.msg
                }
            }
            // Runs on every path, so the loading dialog is closed even after a failure or a
            // captcha prompt.
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * The dialog has a single confirm button and ignores outside touches. Confirming posts 2 to
     * bindFailLiveData, the same value posted when the user abandons the number in the other
     * dialogs.
     */
    private fun showErrorDialog(activity: BaseMeltaZaActivity, msg: String) {
        MessageDialog.Builder(activity).apply {
            setContent(msg)
            setConfirmText(activity.getString(R.string.meltaza_sure))
            setShowCancelButton(false)
            setCancelOnTouchOutside(false)
            setListener(object : MessageDialog.ButtonListener {
                override fun onConfirm() {
                    bindFailLiveData.postValue(2)
                }

                override fun onCancel() {
                }

                override fun onOther() {
                }
            })
        }.create().show()
    }

    /**
     * Shown when the phone already belongs to another account. userData is that account and
     * loginUser is the current user from the same reply.
     */
    private fun showRegisteredAccountDialog(
        activity: BaseMeltaZaActivity,
        sceneType: SceneType,
        userData: MeltaZaIsRegisteredBean.UserData,
        loginUser: MeltaZaIsRegisteredBean.UserData?,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        verifyCode: String
    ) {
        // The associate-phone variant is offered only when binding is allowed globally and the
        // screen runs in IGNORE_AND_BIND mode. Every other mode gets the already-bound variant.
        val assoc = MeltaZa.isPhoneBindAllowed() && uiMode == BindUIMode.IGNORE_AND_BIND
        val dialogBuilder = BindPhoneDialog.Builder(activity)
        if (assoc) {
            dialogBuilder.apply {
                setContent(activity.getString(R.string.the_phone_number_of_the_following_account, meltaZaVerifyPhoneDataBean.phoneNum))
                setConfirmText(activity.getString(R.string.continue_str))
                setOtherText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel))
                setSubTitle(activity.getString(R.string.it_can_only_be_used_as_the_verification_phone_number))
                // Confirming keeps the dialog open and passes it to requestAssocPhone, which
                // dismisses it only on success or on code 20159. allowUpdate starts as false, and
                // the 40801 retry sets it to true.
                setConfirmListener { dialog ->
                    reportEventBasic(activity, sceneType, "12", "2", "C12A2L4S2")
                    requestAssocPhone(activity, dialog, meltaZaVerifyPhoneDataBean, verifyCode, false)
                }
                setOtherListener { dialog ->
                    dialog.dismiss()
                    reportEventBasic(activity, sceneType, "12", "2", "C12A2L4S1")
                    // The held phone data is changed in place, so this line alone does not notify
                    // observers. The posted 2 is what signals the abandoned bind.
                    verifyPhoneLiveData.value?.phoneNum = ""
                    bindFailLiveData.postValue(2)
                }
                setShowHistory(true)
            }
            reportEventBasic(activity, sceneType, "12", "1", "C12A1L4")
        } else {
            dialogBuilder.apply {
                setContent(activity.getString(R.string.account_sdk_the_phone_is_bind, meltaZaVerifyPhoneDataBean.phoneNum))
                setConfirmText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel))
                setSubTitle(activity.getString(R.string.unable_to_bind_it_to_the_current_account))
                // In this variant the confirm button carries the cancel text and only abandons the
                // bind, in the same way as the assoc variant's other button.
                setConfirmListener { dialog ->
                    dialog.dismiss()
                    reportEventBasic(activity, sceneType, "12", "2", "C12A2L3S1")
                    verifyPhoneLiveData.value?.phoneNum = ""
                    bindFailLiveData.postValue(2)
                }
            }
            reportEventBasic(activity, sceneType, "12", "1", "C12A1L3")
            if (showUnbindOldPhone) {
                dialogBuilder.apply {
                    setOtherText(activity.getString(R.string.account_sdk_unbind_history_account))
                    setOtherListener { dialog ->
                        dialog.dismiss()
                        reportEventBasic(activity, sceneType, "12", "2", "C12A2L3S2")
                        // Event 16 is published first. Then, without bind login data, the current
                        // account is logged out with the phone attached. With login data, the SMS
                        // login screen opens in full or half screen to match the scene, carrying
                        // the phone in the session.
                        MeltaZa.getEventLiveData().value =
                            AccountLiveEvent(16, AccountActivityRef(activity))
                        if (bindData.loginData == null) {
                            MeltaZa.logoutWithScene(
                                1,
                                sceneType,
                                MeltaZaPhoneExtra(
                                    meltaZaVerifyPhoneDataBean
                                )
                            )
                        } else {
                            if (SceneType.FULL_SCREEN == sceneType) {
                                val session = LoginSession(LoginParams(UI.FULL_SCREEN))
                                session.phoneExtra = MeltaZaPhoneExtra(meltaZaVerifyPhoneDataBean)
                                MeltaZaLoginSmsActivity.start(activity, session)
                            } else {
                                val session = LoginSession(LoginParams(UI.HALF_SCREEN))
                                session.phoneExtra = MeltaZaPhoneExtra(meltaZaVerifyPhoneDataBean)
                                MeltaZaLoginScreenActivity.start(
                                    activity,
                                    session,
                                    4
                                )
                            }
                        }
                        // Finishing runs after either route, so this screen never stays under the
                        // new flow.
                        activity.finish()
                    }
                }
            }
        }
        dialogBuilder.apply {
            setHistoryUser(userData)
            setCurrentUser(loginUser)
            setContinueText(activity.getString(R.string.meltaza_cancel))
            setCanceledOnTouchOutside(false)
            // The shared continue button carries the cancel text. It reports the event for the
            // variant shown and posts 1, which differs from the 2 posted by the abandon buttons.
            setContinueListener { dialog ->
                dialog.dismiss()
                if (assoc) {
                    reportEventBasic(activity, sceneType, "12", "2", "C12A2L4S3")
                } else {
                    reportEventBasic(activity, sceneType, "12", "2", "C12A2L3S3")
                }
                bindFailLiveData.postValue(1)
            }
        }.create().show()
    }

    /**
     * phoneNumberUI decides what success does: true posts the phone data, false restarts the
     * 60-second countdown. Either way the "code sent" message is shown. On a captcha error the
     * same arguments are retried with the captcha signature added.
     */
    fun requestSmsVerifyCode(
        activity: BaseMeltaZaActivity,
        phoneNumberUI: Boolean,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val r =
                smsBindModel.requestSmsVerifyCode(
                    sceneType,
                    phoneActionType,
                    phoneDataBean,
                    captchaSigned
                )
            reportService(r.meta.code, 0, phoneActionType, false)
            if (r.isSuccess) {
                activity.dismissLoadingDialogOnSuccess()
                if (phoneNumberUI) {
                    postVerifyPhoneData(phoneDataBean)
                } else {
                    startCountDown(60L)
                }
                showMessage(activity, activity.getString(R.string.account_verification_code_sent))
            } else {
                if (isCaptchaError(r.meta.code, r.meta.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity, r.meta.code, r.meta.msg, onKeyboardCallback
                    ) { captcha, _ ->
                        requestSmsVerifyCode(
                            activity,
                            phoneNumberUI,
                            phoneDataBean,
                            AccountAppealHelper.buildSignature(captcha),
                            onKeyboardCallback
                        )
                    }
                } else {
                    // The keyboard callback is finished only on non-captcha failures, because
                    // captcha handling receives the callback itself.
                    onKeyboardCallback?.onFinish()
                    // Failures during the first send go through showMetaError. Failures during a
                    // resend appear as a tip on the code screen.
                    if (phoneNumberUI) {
                        showMetaError(activity, r.meta)
                    } else {
                        tipLiveData.value = r.meta.msg
                    }
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * With login data in the model, the screen completes as a login. Otherwise event 4 is sent
     * through both MeltaZa live data and EventBus with the same ref, and the activity finishes.
     */
    fun finishOrJumpToPlatform(activity: BaseMeltaZaActivity) {
        val loginData = smsBindModel.loginData
        if (loginData != null) {
            LoginSuccessHandler.handleLoginSuccessDefault(activity, bindData.platform, loginData)
        } else {
            val ref = ActivityRefWithFlag(activity, true)
            MeltaZa.getEventLiveData().value =
                AccountLiveEvent(4, ref)
            EventBus.getDefault().post(ref)
            activity.finish()
        }
    }

    /**
     * Event 3 is broadcast on both channels before finishing. RESULT_OK is set only when ok is
     * true, so otherwise the caller gets whatever result was set earlier, by default
     * RESULT_CANCELED.
     */
    fun finishWithResult(activity: Activity, ok: Boolean) {
        val ref = WeakActivityTarget(activity)
        MeltaZa.getEventLiveData().value =
            AccountLiveEvent(3, ref)
        EventBus.getDefault().post(ref)
        if (ok) {
            activity.setResult(Activity.RESULT_OK, Intent())
        }
        activity.finish()
    }

    // sent as the "from" value of the phone data
    val bindSceneCode get() = when (uiMode) {
        BindUIMode.VERIFY_BIND_PHONE -> 8
        BindUIMode.CHANGE_PHONE -> 8
        BindUIMode.UNBIND_PHONE -> 7
        BindUIMode.IGNORE_AND_BIND -> 2
        BindUIMode.CANCEL_AND_BIND -> 2
    }

    /**
     * Only verify and unbind modes have a web path. Every other mode yields an empty string, which
     * initBinding never uses.
     */
    val bindTipText get() = when (uiMode) {
        BindUIMode.VERIFY_BIND_PHONE -> AccountWebNavigator.getChangePhoneVerifyOp5Path()
        BindUIMode.UNBIND_PHONE -> AccountWebNavigator.getChangePhoneVerifyOp15Path()
        else -> ""
    }

    /**
     * Verify and unbind requests are sent as "unbind_phone", and all three bind-style modes as
     * "bind_phone". Like bindSceneCode, the when lists every mode.
     */
    val phoneActionType get() = when (uiMode) {
        BindUIMode.VERIFY_BIND_PHONE -> "unbind_phone"
        BindUIMode.UNBIND_PHONE -> "unbind_phone"
        BindUIMode.IGNORE_AND_BIND -> "bind_phone"
        BindUIMode.CANCEL_AND_BIND -> "bind_phone"
        BindUIMode.CHANGE_PHONE -> "bind_phone"
    }

    override fun releaseResources() {

    }

    /**
     * During registration, scene code 2 reports the C12 event and any other code reports C4A3L2.
     * Outside registration the when picks by code. For example, CHANGE_PHONE gives 8 and reports
     * C3A3L1.
     */
    private fun reportBindSceneStat(activity: BaseMeltaZaActivity) {
        val bindSceneCode = bindSceneCode
        if (smsBindModel.registerProcess) {
            if (bindSceneCode == 2) {
                reportEventBasic(activity, sceneType, "12", "3", "C12A3L1")
            } else {
                reportEventBasic(activity, sceneType, "4", "3", "C4A3L2")}
        } else {
            when(bindSceneCode) {
                0 -> reportEventBasic(activity, sceneType, "4", "3", "C4A3L1")
                2 -> reportEventBasic(activity, sceneType, "12", "3", "C12A3L1")
                else -> reportEventBasic(activity, sceneType, "3", "3", "C3A3L1")
            }
        }
    }

    /**
     * The stored phone is cleared to area code 0 with no number, event 8 is posted, and the result
     * carries a script built from the launching intent for the caller to run.
     */
    private fun finishWithUnbindResult(activity: BaseMeltaZaActivity) {
        UserStore.updatePhone(0, null)
        MeltaZa.getEventLiveData().postValue(AccountLiveEvent(8, Any()))
        val data = Intent()
        data.putExtra(
            "js_script", UnbindPhoneJsHandler.buildUnbindScript(activity.intent)
        )
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    private fun finishWithVerifyResult(activity: BaseMeltaZaActivity) {
        activity.setResult(Activity.RESULT_OK, activity.intent)
        activity.finish()
    }

    /**
     * The result is always RESULT_OK. Success or failure travels only inside the script through
     * the ok flag, together with the area code, number and message.
     */
    fun finishWithChangePhoneResult(
        activity: BaseMeltaZaActivity,
        ok: Boolean,
        areaCode: String?,
        phoneNum: String?,
        message: String?
    ) {
        val resultData =
            Intent().putExtra(
                "js_script",
                MeltaZaJsFunChangePhone.buildVerifyScript(
                    activity.intent,
                    ok,
                    areaCode,
                    phoneNum,
                    message
                )
            )
        activity.setResult(Activity.RESULT_OK, resultData)
        activity.finish()
    }

    /**
     * phoneCC must be numeric text, because toInt throws on anything else before any result is
     * set.
     */
    private fun finishWithBindSuccess(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean
    ) {
        UserStore.updatePhone(phoneDataBean.phoneCC.toInt(), phoneDataBean.phoneNum)
        // Index 0 marks a plain bind, while finishWithLoginSuccess sends index 1. Both go out as
        // event 2 on both channels.
        val ref = WeakActivityIndexFlag(activity, 0, true)
        MeltaZa.getEventLiveData().value =
            AccountLiveEvent(2, ref)
        EventBus.getDefault().post(ref)
        val data = Intent()
        // Change mode returns the changed-phone script, and every other mode returns the bind
        // script, both built from the launching intent and the new number.
        val script = if (uiMode == BindUIMode.CHANGE_PHONE) {
            MeltaZaJsFunChangePhone.buildChangedPhoneScript(
                activity.intent,
                phoneDataBean.phoneCC,
                phoneDataBean.phoneNum
            )
        } else {
            MeltaZaJsFunBindPhone.buildPhoneScript(
                activity.intent,
                phoneDataBean.phoneCC,
                phoneDataBean.phoneNum
            )
        }
        data.putExtra("js_script", script)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /**
     * Stores the associated phone from the reply, broadcasts event 2 with index 1, and returns a
     * script holding the associated area code, number and uid.
     */
    private fun finishWithLoginSuccess(
        activity: BaseMeltaZaActivity,
        bean: MeltaZaLoginSuccessBean
    ) {
        UserStore.saveAssocPhoneBinding(activity, bean)
        val ref = WeakActivityIndexFlag(activity, 1, true)
        MeltaZa.getEventLiveData().value =
            AccountLiveEvent(2, ref)
        EventBus.getDefault().post(ref)
        val data = Intent()
        data.putExtra(
            "js_script",
            MeltaZaJsFunBindPhone.buildAssocPhoneScript(
                activity.intent,
                bean.assocPhoneCc.toString(),
                bean.assocPhone,
                bean.assocUid.toString()
            )
        )
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /**
     * A null verifyCode is sent as an empty string. allowUpdate is false on the first try and true
     * when the user accepts the 40801 retry dialog.
     */
    fun requestAssocPhone(
        activity: BaseMeltaZaActivity,
        dialog: BaseDialog2?,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        verifyCode: String?,
        allowUpdate: Boolean
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val r = smsBindModel.requestAssocPhone(meltaZaVerifyPhoneDataBean, verifyCode.orEmpty(), allowUpdate)
            if (r.isSuccess) {
                dialog?.dismiss()
                // Routing mirrors bindPhone. A register token means login, a matching logged-in
                // uid means the associate result, and otherwise the associate fields are copied
                // into the login data before it is handled as a login.
                if (smsBindModel.registerToken.isNotEmpty()) {
                    LoginSuccessHandler.handleLoginSuccessDefault(
                        activity,
                        bindData.platform,
                        r.response as MeltaZaLoginSuccessBean
                    )
                } else {
                    val uuid = MeltaZa.getUid()
                    // If the model has no login data, the safe call yields null and toString turns
                    // it into the text "null" for the comparison.
                    if (MeltaZa.isLoggedIn() && uuid == smsBindModel.loginData?.uid.toString()) {
                        finishWithLoginSuccess(activity, r.response as MeltaZaLoginSuccessBean)
                    } else {
                        // Without login data this block is skipped, and the activity simply
                        // finishes on the next line.
                        smsBindModel.loginData?.also {
                            val bean = r.response as MeltaZaLoginSuccessBean
                            it.user.assocPhone = bean.assocPhone
                            it.user.assocPhoneCc = bean.assocPhoneCc
                            it.user.assocUid = bean.assocUid
                            it.user.assocPhoneEncoded = bean.assocPhoneEncoded
                            LoginSuccessHandler.handleLoginSuccessDefault(
                                activity,
                                bindData.platform,
                                it
                            )
                        }
                    }
                    activity.finish()
                }
            } else {
                // Code 40801 opens a dialog that offers a retry with allowUpdate set. Code 20159
                // closes the bind dialog and shows the modal error. Any other code becomes a tip.
                if (40801 == r.meta.code) {
                    showAssocFailDialog(activity, dialog, meltaZaVerifyPhoneDataBean, verifyCode)
                } else if (20159 == r.meta.code) {
                    dialog?.dismiss()
                    showErrorDialog(activity, r.meta.msg ?: "")
                } else {
                    tipLiveData.value = r.meta.msg
                }
            }
            // Runs on every path, so the loading dialog also closes after a failure.
            activity.dismissLoadingDialogSafely()
        }

    }

    /**
     * The sign parameter receives the verification code and is passed back unchanged on retry.
     * Cancelling closes the outer bind dialog, clears the held number and posts 2.
     */
    private fun showAssocFailDialog(
        activity: BaseMeltaZaActivity,
        dialog: BaseDialog2?,
        verifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        sign: String?
    ) {
        MessageDialog.Builder(activity).apply {
            setTitle(activity.getString(R.string.meltaza_login_dialog_title))
            setContent(activity.getString(R.string.meltaza_assoc_fail_dialog_content))
            setCancelText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel))
            setConfirmText(activity.getString(R.string.meltaza_assoc_fail_dialog_sure))
            setCancelOnTouchOutside(false)
            setHorizontalButtons(true)
            setListener(object : MessageDialog.ButtonListener {
                override fun onConfirm() {
                    requestAssocPhone(activity, dialog, verifyPhoneDataBean, sign, true)
                }

                override fun onCancel() {
                    dialog?.dismiss()
                    verifyPhoneLiveData.value?.phoneNum = ""
                    bindFailLiveData.postValue(2)
                }

                override fun onOther() {

                }
            })
        }.create().show()
    }

    /**
     * The activity is reached through getActivity, so a click after it is gone does nothing.
     * Otherwise the web page opens for a result with request code 20 and the client id.
     */
    class UrlClickSpan(activity: Activity, private val functionUrl: String) :
        ThrottledClickSpan.ActivityAwareListener<ThrottledClickSpan>(activity) {
        override fun onSpanClick(view: View, span: ThrottledClickSpan) {
            getActivity()?.apply {
                MeltaZaWebViewActivity.startForResultWithParams(this, MeltaZa.getClientId(), functionUrl, null, 20)
            }
        }
    }

    /**
     * True only in IGNORE_AND_BIND and CANCEL_AND_BIND modes. It gates all click statistics in
     * this class.
     */
    val isDefaultBindMode: Boolean
        get() = uiMode == BindUIMode.IGNORE_AND_BIND || uiMode == BindUIMode.CANCEL_AND_BIND
}
