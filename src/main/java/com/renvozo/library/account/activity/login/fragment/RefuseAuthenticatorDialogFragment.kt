/*
 * Shows a bottom sheet after authorization is refused, with three choices: log off, log in with
 * another account, or cancel. The host passes in the access token, user id and login result, and
 * onCreateView closes the sheet at once if the login result is missing. onStart pins the window to
 * the bottom at full width and blocks back or outside-touch cancelling, so a button is the only
 * way out. onViewCreated wires the buttons and reports a display event. onClick reports which
 * button was tapped, posts an event with that button's id and the login data, finishes a host that
 * is not a BaseAccountLoginRegisterActivity, and dismisses.
 */
package com.renvozo.library.account.activity.login.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean

import account.activity.AccountActivityStack
import account.api.MeltaZa
import account.event.AccountLiveEvent
import account.network.AccountStatistics
import app.lib.account.sdk.login.data.AccountAppLoginAuthData

/**
 * 拒绝授权后的底部浮层
 */

class RefuseAuthenticatorDialogFragment(@JvmField val accessToken: String?,
                                        @JvmField val userId: String?,
                                        @JvmField val loginSuccessBean: MeltaZaLoginSuccessBean?)
    : DialogFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The dialog is null when the fragment is not shown as a dialog, so the animation is then
        // skipped.
        dialog?.run {
            window?.setWindowAnimations(R.style.meltaza_popup_window_animation)
        }
        if (loginSuccessBean == null){
            //缺少登录数据时直接关闭
             this.dismissAllowingStateLoss()
        }
        // A view is still inflated after the dismiss request, because this method must return a
        // non-null View.
        return inflater.inflate(R.layout.meltaza_dialog_refuse_auth, container, false)
    }

    override fun onStart() {
        super.onStart()
        this.isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.run {
            window?.run {
                val params: WindowManager.LayoutParams = attributes
                params.gravity = Gravity.BOTTOM
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                // The edited params are assigned back so that the window applies the new gravity
                // and width.
                attributes = params
                // A transparent window background leaves only the layout's own background visible.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loginType = AccountActivityStack.getTopPageType(requireActivity())

        val mtidLogoffButton = view.findViewById<TextView>(R.id.tv_logoff)
        val loginOtherButton = view.findViewById<TextView>(R.id.tv_login_other)
        val cancelButton = view.findViewById<TextView>(R.id.tv_cancel)
        mtidLogoffButton.setOnClickListener(this)
        loginOtherButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)

        // Other page types keep the texts defined in the layout.
        if (loginType == 3 || loginType == 10){
            //这两种登录类型下按钮改用对应文案
            mtidLogoffButton.setText(R.string.account_logoff_mtid_zh)
            loginOtherButton.setText(R.string.meltaza_login_other_account_zh)
            cancelButton.setText(R.string.meltaza_cancel_zh)
        }

        // The scene type is used here, not the top page type read above.
        AccountStatistics.reportEventBasic(activity, AccountActivityStack.getSceneType(requireActivity()), "18", "1", "C18A1L2")


    }

    override fun onClick(view: View) {
        val loginType = AccountActivityStack.getSceneType(requireActivity())
        var clickId: String
        // Each button maps to its own click id; any other view returns early, with no report,
        // event or dismiss.
        when (view.id) {
            R.id.tv_logoff -> {
                clickId = "C18A1L2S1"
            }
            R.id.tv_login_other -> {
                clickId = "C18A1L2S2"
            }
            R.id.tv_cancel ->{
                clickId = "C18A1L2S3"
            }
            else -> return
        }

        AccountStatistics.reportEventBasic(activity, loginType, "18", "1", clickId)

        //发送拒绝授权事件
        MeltaZa.getEventLiveData().value =
            AccountLiveEvent(
                9,
                AccountAppLoginAuthData().apply {
                    viewId = view.id
                    // All three constructor values must be non-null here, or the !! throws before
                    // the event is posted.
                    loginMethod = accessToken!!
                    platform = userId!!
                    loginSuccessBean = this@RefuseAuthenticatorDialogFragment.loginSuccessBean!!
                })
        // The host is finished only outside the login/register screens, but the sheet is dismissed
        // in both cases.
        activity?.let {
            //不在登录注册页时关闭宿主页面
            if (it !is BaseAccountLoginRegisterActivity){
                it.finish()
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * The framework uses this constructor when it recreates the fragment, and then all three
     * values are null, so onCreateView dismisses it.
     */
    constructor() : this(null, null, null)
}
