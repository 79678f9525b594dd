/*
 * Binds a phone number to an account using a mobile carrier's one-tap token, with several
 * fallbacks. fetchQuickToken delivers the carrier's OperatorConfig through LiveData, and
 * checkAndBind then asks the server whether that number is already registered. A free number is
 * bound directly by bindPhone. A taken number opens a conflict dialog, which can associate the
 * number (assocPhone), open the manual bind page, or restart login. bindUiMode, bindData and
 * showUnbindOldPhone are shared state and should be restored by restoreFromIntent before
 * smsBindModel is first used. Successful flows either pass the result to LoginSuccessHandler or
 * set an activity result carrying a JS script and finish the activity.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.NormalBindPhoneDialogFragment
import com.renvozo.library.account.analytics.ScreenName
import account.api.MeltaZa
import account.api.LoginParams
import account.event.AccountLiveEvent
import app.login.navigation.FragmentNavigator
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import account.dialog2.BaseDialog2
import account.dialog2.BindPhoneDialog
import account.dialog2.MessageDialog
import app.account.login.ActivityRefWithFlag
import app.account.login.WeakActivityIndexFlag
import app.account.login.WeakActivityTarget
import app.lib.account.sdk.login.data.AccountActivityRef
import app.account.ui.UserStore
import app.login.helper.LoginSuccessHandler
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.open.UI
import account.prefetch.OperatorCallback
import account.prefetch.OperatorConfig
import account.prefetch.OperatorManager
import com.renvozo.library.account.protocol.MeltaZaJsFunBindPhone
import account.network.AccountStatistics
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 一键手机号绑定 viewModel
 *
 */
class AccountQuickBindViewModel(application: Application) : BaseLoginRegisterViewModel(application) {

    /**
     * Chooses the conflict dialog variant: IGNORE_AND_BIND, together with
     * MeltaZa.isAssocPhoneEnabled(), offers association instead of a plain refusal. The value is
     * also forwarded to MeltaZaBindActivity.
     */
    var bindUiMode: BindUIMode = BindUIMode.CANCEL_AND_BIND
    /**
     * Supplies the platform passed to LoginSuccessHandler, and its loginData decides which login
     * screen the unbind-history option opens.
     */
    var bindData: MeltaZaBindDataBean = MeltaZaBindDataBean()
    /**
     * When false, the conflict dialog omits the unbind-history option; the flag is also forwarded
     * to MeltaZaBindActivity.
     */
    private var showUnbindOldPhone: Boolean = true
    /**
     * Built on first access with whatever bindData holds at that moment, so assigning bindData
     * later does not reach this model.
     */
    private val smsBindModel: AccountBindModel by lazy {
        AccountBindModel(application, bindData)
    }

    /**
     * An absent UiMode or bind_data extra leaves the current field value unchanged, and
     * show_unbind_old_phone defaults to true when missing.
     */
    fun restoreFromIntent(activity: FragmentActivity) {
        (activity.intent.getSerializableExtra("UiMode") as BindUIMode?)?.let {
            bindUiMode = it
        }
        (activity.intent.getSerializableExtra("bind_data") as MeltaZaBindDataBean?)?.let {
            bindData = it
        }
        showUnbindOldPhone = activity.intent.getBooleanExtra("show_unbind_old_phone", true)
    }

    override fun getScreenName(): ScreenName {
        return ScreenName.QUICK_BIND
    }


    /**
     * 获取 token
     */
    fun fetchQuickToken(
        activity: BaseMeltaZaActivity,
        mobileOperator: MobileOperator,
        screenType: String
    ): LiveData<OperatorConfig?> {
        // The loading dialog stays up after a successful fetch and is dismissed by the later bind
        // steps; only a failed fetch dismisses it here.
        activity.showLoadingDialog()
        // Each call returns a new LiveData that the callback sets once, with a config on success
        // or null on failure.
        val data = MutableLiveData<OperatorConfig?>()
        val callback = object : OperatorCallback<OperatorConfig> {
            override fun onSuccess(operator: MobileOperator, result: OperatorConfig) {
                data.value = result
            }

            override fun onFailure(operator: MobileOperator) {
                activity.dismissLoadingDialogSafely()
                // Observers treat null as a failed token fetch, since the loading dialog is
                // already gone.
                data.value = null
            }
        }
        // The handler is looked up or created per MobileOperator, and the screen name is fixed to
        // QUICK_BIND for this flow.
        OperatorManager.getOrCreateHandler(mobileOperator)
            .fetchNumber(getApplication(), callback, screenType, ScreenName.QUICK_BIND)
        return data
    }

    /**
     * 检测号码是否被其他用户绑定
     */
    fun checkAndBind(
        activity: BaseMeltaZaActivity,
        mobileOperator: MobileOperator,
        quickToken: OperatorConfig,
        securityPhone: String
    ) {
        // The whole check-then-bind sequence runs in viewModelScope, so clearing the view model
        // cancels it along with any bind call it has started.
        viewModelScope.launch {
            smsBindModel.checkPhoneIsRegisteredByOperator(mobileOperator, quickToken).run {
                if (isSuccess()) {
                    // is_registered == 0 means no account owns the number, so it is bound right
                    // away; any other value is a conflict. The loading dialog is then dismissed
                    // inside bindPhone, not here.
                    if (response!!.is_registered == 0) {
                        bindPhone(activity, mobileOperator, quickToken)
                    } else {
                        activity.dismissLoadingDialogSafely()
                        //没有拿到头像等信息时，用登录数据里的昵称头像补全
                        val loginData = smsBindModel.loginData
                        val user =
                            (response as MeltaZaIsRegisteredBean.ResponseInfo).current_user
                        // Without loginData, current_user is passed to the dialog exactly as the
                        // server returned it.
                        loginData?.let {
                            if (user != null) {
                                if (user.screen_name.isNullOrEmpty()) {
                                    user.screen_name = loginData.externalUserInfo?.screenName
                                }
                                if (user.avatar.isNullOrEmpty()) {
                                    user.avatar = loginData.externalUserInfo?.avatar
                                }
                            }
                        }
                        // user is the account that already owns the number, and the completed
                        // current_user is the account now binding.
                        showBindConflictDialog(
                            activity,
                            securityPhone,
                            sceneType,
                            (response as MeltaZaIsRegisteredBean.ResponseInfo).user,
                            user,
                            mobileOperator,
                            quickToken
                        )
                    }
                } else {
                    var errMsg = meta.msg ?: ""
                    // Code 25004 shows the server message, whose confirm opens the bind page
                    // without the uniqueness check. Every other failure shows the generic dialog,
                    // whose confirm keeps the check.
                    if (meta.code == 25004) {
                        showMessageDialog(activity, errMsg)
                    } else {
                        showQuickBindFailDialog(activity)
                    }
                    activity.dismissLoadingDialogSafely()
                }
            }
        }
    }

    /**
     * Only confirm does anything: it opens the bind page with isCheckUniqueness left at its
     * default of true. Cancel just closes the dialog.
     */
    fun showQuickBindFailDialog(activity: BaseMeltaZaActivity) {
        val messageBuilder = MessageDialog.Builder(activity)
        messageBuilder.setCancelOnTouchOutside(false)
        messageBuilder.setTitle(activity.getString(R.string.meltaza_login_dialog_title_zh))
        messageBuilder.setContent(activity.getString(R.string.meltaza_quick_bind_fail_dialog_content))
        messageBuilder.setCancelText(activity.getString(R.string.meltaza_cancel_only_zh))
        messageBuilder.setConfirmText(activity.getString(R.string.meltaza_bind_phone_buttom_only_zh))
        messageBuilder.setHorizontalButtons(true)
        messageBuilder.setListener(object : MessageDialog.ButtonListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                showBindPage(activity)
            }

            override fun onOther() {

            }

        })
        messageBuilder.create().show()
    }

    /**
     * Single-button dialog whose confirm opens the bind page with isCheckUniqueness set to false.
     */
    private fun showMessageDialog(activity: BaseMeltaZaActivity, errMsg: String) {
        val messageBuilder = MessageDialog.Builder(activity)
        messageBuilder.setContent(errMsg)
        messageBuilder.setConfirmText(activity.getString(R.string.meltaza_sure_zh))
        messageBuilder.setShowCancelButton(false)
        messageBuilder.setCancelOnTouchOutside(false)
        messageBuilder.setListener(object : MessageDialog.ButtonListener {
            override fun onCancel() {
            }

            override fun onConfirm() {
                showBindPage(activity, false)
            }

            override fun onOther() {
            }
        })
        val dialog = messageBuilder.create()
        dialog?.show()
    }


    /**
     * 通过运营商绑定手机号
     */
    private suspend fun bindPhone(
        activity: BaseMeltaZaActivity,
        mobileOperator: MobileOperator,
        token: OperatorConfig
    ) {
        // Called only from checkAndBind's coroutine after the number was found unregistered, and
        // it suspends until the operator bind request returns.
        smsBindModel.bindPhoneByOperator(mobileOperator, token).run {
            if (isSuccess()) {
                // The event is reported before any success branch is chosen, so every successful
                // bind is counted once.
                AccountStatistics.reportEventWithPage(
                    activity, sceneType, "13",
                    "3",
                    "C13A3L1",
                    mobileOperator.getStaticsOperatorName()
                )
                val phoneData = response!!
                val currentLoginUID = MeltaZa.getUid()
                // A non-empty registerToken means the bind belongs to an unfinished registration,
                // so the result completes login instead of updating an existing session.
                if (smsBindModel.registerToken.isNotEmpty()) {
                    LoginSuccessHandler.handleLoginSuccessDefault(
                        activity,
                        bindData.platform,
                        phoneData
                    )
                    activity.dismissLoadingDialogSafely()
                } else if (MeltaZa.isLoggedIn() && (currentLoginUID == phoneData.uid.toString())) {
                    //当前登录用户自己绑定成功
                    onPhoneBindSuccess(activity, phoneData)
                } else {
                    //如果为空用历史的 web_view
                    if (phoneData.webview_token.isNullOrEmpty() && smsBindModel.loginData?.webview_token.isNullOrEmpty()
                            .not()
                    ) {
                        phoneData.webview_token = smsBindModel.loginData?.webview_token
                    }
                    LoginSuccessHandler.handleLoginSuccessDefault(
                        activity,
                        bindData.platform,
                        phoneData
                    )
                    activity.dismissLoadingDialogSafely()
                }
            } else {
                // On failure the server meta is shown as an error; no retry or bind page is
                // offered.
                showMetaError(activity, meta)
                activity.dismissLoadingDialogSafely()
            }
        }
    }

    /**
     * 绑定手机号码成功
     *
     * @param phoneData
     */
    private fun onPhoneBindSuccess(
        activity: BaseMeltaZaActivity,
        phoneData: MeltaZaLoginSuccessBean
    ) {
        //更新本地保存的手机号码数据
        UserStore.updatePhone(phoneData.user.phoneCc, phoneData.user.phone)
        //通知手机号码被更新了
        val event = WeakActivityIndexFlag(activity, 0, true)
        // This path posts only to EventBus, while onQuickBindSuccess also pushes the event to
        // MeltaZa's event LiveData.
        EventBus.getDefault().post(event)
        // The script is built from the launching intent plus the new country code and number, so
        // the caller receives the bound phone in its result.
        val intent = Intent().apply {
            putExtra(
                "js_script",
                MeltaZaJsFunBindPhone.buildPhoneScript(
                    activity.intent,
                    phoneData.user.phoneCc.toString(),
                    phoneData.user.phone
                )
            )
        }
        // RESULT_OK must be set before finish() for the caller to receive the intent.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * Publishes the same WeakActivityTarget both as live event 3 and on EventBus, then closes the
     * activity.
     */
    fun onBindCanceled(activity: Activity) {
        val event = WeakActivityTarget(activity)
        MeltaZa.getEventLiveData().value = AccountLiveEvent(3, event)
        EventBus.getDefault().post(event)
        activity.finish()
    }


    /**
     * 如果手机号码被其他用户绑定弹窗：请绑定其他的手机号码
     */
    private fun showBindConflictDialog(
        activity: BaseMeltaZaActivity, phoneStr: String,
        sceneType: SceneType,
        historyUser: MeltaZaIsRegisteredBean.UserData,
        currentUser: MeltaZaIsRegisteredBean.UserData?,
        mobileOperator: MobileOperator,
        quickToken: OperatorConfig
    ) {

        val builder = BindPhoneDialog.Builder(activity)
        // Both conditions must hold for the association variant; otherwise the dialog only reports
        // that the number is taken.
        val isIgnoreAndBind = MeltaZa.isAssocPhoneEnabled() && bindUiMode == BindUIMode.IGNORE_AND_BIND
        if (isIgnoreAndBind) {
            builder.apply {
                setContent(
                    activity.getString(
                        R.string.the_phone_number_of_the_following_account_zh,
                        phoneStr
                    )
                )
                setSubTitle(activity.getString(R.string.it_can_only_be_used_as_the_verification_phone_number_zh))
                setConfirmText(activity.getString(R.string.continue_str_zh))
                setOtherText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel_zh))
                setConfirmListener {
                    AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L3S2")
                    // The first attempt sends allowUpdated = false. The dialog is passed along so
                    // assocPhone can dismiss it on success, or keep it open when it needs
                    // confirmation.
                    assocPhone(activity, it, mobileOperator, quickToken, false)
                }
                setOtherListener {
                    it.dismiss()
                    AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L3S1")
                    showBindPage(activity)
                }
                setShowHistory(true)
            }
            // The exposure event for this variant is reported while building, before the shared
            // settings and show().
            AccountStatistics.reportEventBasic(activity, sceneType, "13", "1", "C13A1L3")
        } else {
            AccountStatistics.reportEventBasic(activity, sceneType, "13", "1", "C13A1L2")
            builder.apply {
                setContent(activity.getString(R.string.account_sdk_the_phone_is_bind_zh, phoneStr))
                setSubTitle(activity.getString(R.string.unable_to_bind_it_to_the_current_account_zh))
                setConfirmText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel_zh))
                setConfirmListener {
                    it.dismiss()
                    AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L2S1")
                    showBindPage(activity, false)
                }
                // The unbind-history button is added only when showUnbindOldPhone is true;
                // otherwise this variant has just the confirm and continue buttons.
                if (showUnbindOldPhone) {
                    setOtherText(activity.getString((R.string.account_sdk_unbind_history_account_zh)))
                    setOtherListener {
                        it.dismiss()
                        AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L2S2")
                        // Live event 16 is published before navigating, then the activity is
                        // finished after the new screen starts.
                        MeltaZa.getEventLiveData().value =
                            AccountLiveEvent(16, AccountActivityRef(activity))
                        // Without loginData, the standard login entry is used. A FULL_SCREEN scene
                        // opens full-screen SMS login, and any other scene opens the half-screen
                        // login screen.
                        if (bindData.loginData == null) {
                            MeltaZa.startLogin(activity)
                        } else if (SceneType.FULL_SCREEN == sceneType) {
                            MeltaZaLoginSmsActivity.start(
                                activity,
                                LoginSession(LoginParams(UI.FULL_SCREEN))
                            )
                        } else {
                            MeltaZaLoginScreenActivity.start(
                                activity,
                                LoginSession(LoginParams(UI.HALF_SCREEN)),
                                4
                            )
                        }
                        activity.finish()
                    }
                }
            }
        }
        // Both variants show the existing owner and the current user, and share the
        // cancel-labelled continue button.
        builder.setHistoryUser(historyUser)
        builder.setCurrentUser(currentUser)
        builder.setContinueText(activity.getString(R.string.meltaza_cancel_zh))
        builder.setCanceledOnTouchOutside(false)
        builder.setCanceledOnTouchOutside(false)
        // The continue button only dismisses the dialog and reports an event tagged by variant;
        // the bind flow simply stops.
        builder.setContinueListener {
            it.dismiss()
            if (isIgnoreAndBind) {
                AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L3S3")
            } else {
                AccountStatistics.reportEventBasic(activity, sceneType, "13", "2", "C13A2L2S3")
            }
        }
        builder.create().show()
    }


    /**
     * In a FragmentNavigator host, a uniqueness check adds a new NormalBindPhoneDialogFragment and
     * no check calls hideFragment. Any other host starts MeltaZaBindActivity for result with
     * request code 1, carrying the current mode, bind data and flags.
     */
    fun showBindPage(
        activity: BaseMeltaZaActivity,
        isCheckUniqueness: Boolean = true
    ) {
        if (activity is FragmentNavigator) {
            if (isCheckUniqueness) {
                activity.addFragment(NormalBindPhoneDialogFragment())
            } else {
                activity.hideFragment(NormalBindPhoneDialogFragment())
            }
        } else {
            val handleCode =
                activity.intent.getStringExtra("handle_code") ?: "0"
            activity.startActivityForResult(
                MeltaZaBindActivity.createIntentWithData(
                    activity,
                    this.bindUiMode,
                    this.bindData,
                    handleCode,
                    isCheckUniqueness,
                    showUnbindOldPhone
                ),
                1
            )
        }
    }

    /**
     * allowUpdated starts as false from the conflict dialog. A 40801 reply leads to
     * showAssocFailDialog, whose confirm calls this again with true.
     */
    private fun assocPhone(
        activity: BaseMeltaZaActivity,
        dialog: BaseDialog2?,
        mobileOperator: MobileOperator,
        quickToken: OperatorConfig,
        allowUpdated: Boolean
    ) {
        viewModelScope.launch {
            // The loading dialog is shown inside the coroutine and dismissed at its end on every
            // outcome, success or failure.
            activity.showLoadingDialog()
            smsBindModel.requestAssocPhoneByOperator(
                mobileOperator, quickToken, allowUpdated
            ).run {
                if (isSuccess()) {
                    // The conflict dialog is closed on success and on 20159; for 40801 it stays
                    // open beneath the retry prompt.
                    dialog?.dismiss()
                    val assocData = response!!
                    val currentUID = MeltaZa.getUid()
                    // The routing matches bindPhone: pending registration, then a self-bind by the
                    // logged-in user, then a login handoff with the webview_token fallback.
                    if (smsBindModel.registerToken.isNotEmpty()) {
                        LoginSuccessHandler.handleLoginSuccessDefault(
                            activity,
                            bindData.platform,
                            assocData
                        )
                    } else if (MeltaZa.isLoggedIn() && (currentUID == assocData.uid.toString())) {
                        onQuickBindSuccess(activity, assocData)
                    } else {
                        if (assocData.webview_token.isNullOrEmpty() && smsBindModel.loginData?.webview_token.isNullOrEmpty()
                                .not()
                        ) {
                            assocData.webview_token = smsBindModel.loginData?.webview_token
                        }
                        LoginSuccessHandler.handleLoginSuccessDefault(
                            activity,
                            bindData.platform,
                            assocData
                        )
                    }
                } else {
                    when {
                        // 40801 asks whether to retry with allowUpdated, 20159 shows the server
                        // message with a path to the bind page, and any other code shows the
                        // generic meta error.
                        meta.code == 40801 -> {
                            showAssocFailDialog(activity, dialog, mobileOperator, quickToken)
                        }
                        meta.code == 20159 -> {
                            dialog?.dismiss()
                            showMessageDialog(activity, meta.msg ?: "")
                        }
                        else -> {
                            showMetaError(activity, meta)
                        }
                    }
                }
                activity.dismissLoadingDialogSafely()
            }
        }
    }

    /**
     * 关联手机号成功
     *
     */
    private fun onQuickBindSuccess(
        activity: BaseMeltaZaActivity,
        userBean: MeltaZaLoginSuccessBean
    ) {
        //更新本地保存关联手机号码数据
        UserStore.saveAssocPhoneBinding(activity, userBean)
        //通知关联手机号码被更新了
        val event = WeakActivityIndexFlag(activity, 1, true)
        // Unlike onPhoneBindSuccess, the flag event is also pushed to MeltaZa's event LiveData
        // before it is posted on EventBus.
        MeltaZa.getEventLiveData().value =
            AccountLiveEvent(2, event)
        EventBus.getDefault().post(event)
        // The association script additionally carries assocUid, so the caller learns which account
        // the number is linked to.
        val intent = Intent().apply {
            putExtra(
                "js_script",
                MeltaZaJsFunBindPhone.buildAssocPhoneScript(
                    activity.intent,
                    userBean.assocPhoneCc.toString(),
                    userBean.assocPhone,
                    userBean.assocUid.toString()
                )
            )
        }
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }


    /**
     * Confirm retries association with allowUpdated = true and leaves regDialog for the retry to
     * close. Cancel closes regDialog and opens the bind page with the uniqueness check.
     */
    private fun showAssocFailDialog(
        activity: BaseMeltaZaActivity,
        regDialog: BaseDialog2?,
        operator: MobileOperator,
        token: OperatorConfig
    ) {
        val builder = MessageDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.meltaza_login_dialog_title_zh))
        builder.setContent(activity.getString(R.string.meltaza_assoc_fail_dialog_content_zh))
        builder.setConfirmText(activity.getString(R.string.meltaza_assoc_fail_dialog_sure_zh))
        builder.setCancelText(activity.getString(R.string.meltaza_bindphone_fail_dialog_cancel_zh))
        builder.setCancelOnTouchOutside(false)
        builder.setHorizontalButtons(true)
        builder.setListener(object : MessageDialog.ButtonListener {
            override fun onCancel() {
                regDialog?.dismiss()
                showBindPage(activity)
            }

            override fun onConfirm() {
                assocPhone(activity, regDialog, operator, token, true)
            }

            override fun onOther() {

            }

        })
        builder.create().show()
    }

    /**
     * Without stored loginData, this publishes an ActivityRefWithFlag as live event 4 and on
     * EventBus, then finishes. Otherwise it completes login with the stored data.
     */
    fun onContinueBind(activity: BaseMeltaZaActivity) {
        if (smsBindModel.loginData == null) {
            val event = ActivityRefWithFlag(activity, true)
            MeltaZa.getEventLiveData().value =
                AccountLiveEvent(4, event)
            EventBus.getDefault().post(event)
            activity.finish()
        } else {
            LoginSuccessHandler.handleLoginSuccessDefault(
                activity,
                bindData.platform,
                smsBindModel.loginData
            )
        }
    }

}
