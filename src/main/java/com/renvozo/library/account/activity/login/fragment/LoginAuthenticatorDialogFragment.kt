/*
 * Shows a non-cancellable dialog asking the user to authorize sharing their account information
 * for a login, with the account's nickname and avatar and two buttons. Scene, screen, login method
 * and platform from the constructor go into every analytics event, each built as an
 * AccountAccessPage with currentAlert set to PRIVACY_GAIN_POWER_POP. Each button reports its
 * click, runs its optional callback, then dismisses the dialog. The login method also picks which
 * text resources fill the dialog.
 */
package com.renvozo.library.account.activity.login.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AccountUserBean
import app.account.ui.DeviceInfo2
import app.account.ui.AvatarLoader

class LoginAuthenticatorDialogFragment(
    private val sceneType: SceneType,
    private val screenName: ScreenName,
    private val loginMethod: String,
    private val loginPlatform: String,
    private val accountUserBean: AccountUserBean?,
    private val onCancel: (() -> Unit)?,
    private val onAgree: (() -> Unit)?
) : DialogFragment() {

    /**
     * Here the account and both callbacks are null and the login method is empty, so the non-quick
     * title branch is used.
     */
    constructor() : this(SceneType.FULL_SCREEN, ScreenName.SMS, "", "", null, null, null)

    private fun onCancelClick(view: View) {
        // The event is sent first, then the callback if present; a null onCancel still reports and
        // dismisses.
        AccountAnalytics.reportAccountClick(
            AccountAccessPage(sceneType, screenName).apply {
                this.loginMethod = this@LoginAuthenticatorDialogFragment.loginMethod
                this.loginPlatform = this@LoginAuthenticatorDialogFragment.loginPlatform
                currentAlert = ScreenName.PRIVACY_GAIN_POWER_POP
                elementName = "cancel"
            }
        )
        onCancel?.invoke()
        // Allowing state loss avoids an IllegalStateException if the host's state was already
        // saved, but the dismissal is then not kept in saved state.
        dismissAllowingStateLoss()
    }

    private fun onAgreeClick(view: View) {
        AccountAnalytics.reportAccountClick(
            AccountAccessPage(sceneType, screenName).apply {
                this.loginMethod = this@LoginAuthenticatorDialogFragment.loginMethod
                this.loginPlatform = this@LoginAuthenticatorDialogFragment.loginPlatform
                currentAlert = ScreenName.PRIVACY_GAIN_POWER_POP
                elementName = "agree"
            }
        )
        onAgree?.invoke()
        dismissAllowingStateLoss()
    }

    override fun getTheme(): Int {
        // Only for this exact manufacturer string is the compat alert style used; every other
        // device gets the DialogFragment default theme.
        return if (Build.MANUFACTURER == "Meitu") R.style.AccountMDDialog_Compat_Alert else super.getTheme()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an agree callback (e.g. when recreated via the no-arg constructor) the dialog is closed
        onAgree ?: dismissAllowingStateLoss()
        return inflater.inflate(R.layout.account_dialog_login_authenticator, container, false)
    }

    override fun onStart() {
        super.onStart()
        // With both back-press and outside-touch cancelling off, the dialog closes only through
        // the two buttons or the dismissal in onCreateView.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view event carries no elementName; only the click events add "cancel" or "agree".
        AccountAnalytics.reportAccountView(AccountAccessPage(sceneType, screenName).apply {
            this.loginMethod = this@LoginAuthenticatorDialogFragment.loginMethod
            this.loginPlatform = this@LoginAuthenticatorDialogFragment.loginPlatform
            currentAlert = ScreenName.PRIVACY_GAIN_POWER_POP
        })

        val context: Context = view.context
        val packageManager: PackageManager = context.packageManager

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvSubtitle = view.findViewById<TextView>(R.id.tv_subtitle)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvAgree = view.findViewById<TextView>(R.id.tv_agree)
        val tvRefuse = view.findViewById<TextView>(R.id.tv_refuse)
        val ivAvatar = view.findViewById<ImageView>(R.id.iv_avatar)
        val tvNickName = view.findViewById<TextView>(R.id.tv_nick_name)

        // With a null account the nickname and avatar views keep whatever the layout inflated.
        accountUserBean?.let {
            tvNickName.text = DeviceInfo2.maskString(it.screenName)
            AvatarLoader.loadBlurredAvatar(ivAvatar, it.avatar)
        }

        // This is the host app's own label, which is formatted into the title string below.
        val applicationLabel = packageManager.getApplicationLabel(context.applicationInfo)

        tvRefuse.setOnClickListener { view -> onCancelClick(view) }
        tvAgree.setOnClickListener { view -> onAgreeClick(view) }

        // Only an exact "quick" match switches all five texts to the _zh resources; any other
        // method, including the empty default, changes just the title and leaves the rest as
        // inflated.
        if ("quick" == loginMethod) {
            tvTitle.text = getString(R.string.account_authorized_title_zh, applicationLabel)
            tvSubtitle.setText(R.string.account_get_your_account_information_zh)
            tvContent.setText(R.string.account_authorized_hint_zh)
            tvAgree.setText(R.string.account_agree_zh)
            tvRefuse.setText(R.string.account_reject_zh)
        } else {
            tvTitle.text = getString(R.string.account_authorized_title, applicationLabel)
        }
    }
}
