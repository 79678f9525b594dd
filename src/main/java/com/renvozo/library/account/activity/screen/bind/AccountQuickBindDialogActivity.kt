/*
 * Opens the quick-bind screen as a half-screen dialog. The companion start methods build an intent
 * carrying the UI mode and optional bind data, then launch it. onCreate sets the layout, registers
 * a QuickBindDialogFragment through pushFragment, commits it into the container and reports a
 * quick-bind view event. onStop hides the soft keyboard.
 */
package com.renvozo.library.account.activity.screen.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.screen.MeltaZaFragmentTransactionActivity
import com.renvozo.library.account.activity.screen.fragment.QuickBindDialogFragment
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import app.account.ui.KeyboardUtils

class AccountQuickBindDialogActivity : MeltaZaFragmentTransactionActivity() {

    /**
     * The replace in onCreate uses this id, so it must exist in the layout set just before.
     */
    override fun getContainerId(): Int {
        return R.id.ll_login
    }

    override fun getBindType(): Int = 11
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_login_screen_activity)
        val fragment = QuickBindDialogFragment()
        pushFragment(fragment)
        // Commits synchronously, so the fragment is attached before the view event is reported,
        // and it does not throw if state was already saved.
        supportFragmentManager.beginTransaction().replace(
            getContainerId(), fragment
        ).commitNowAllowingStateLoss()
        AccountAnalytics.reportAccountView(
            AccountAccessPage(
                SceneType.HALF_SCREEN, ScreenName.QUICK_BIND
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // Any failure while hiding the keyboard is swallowed, so onStop always completes.
        try {
            KeyboardUtils.hideKeyboard(this)
        } catch (t: Throwable) {
            //忽略
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, mode: BindUIMode?) {
            // Delegates with null bind data, so the "bind_data" extra is still put, holding null.
            startWithData(context, mode, null)
        }

        @JvmStatic
        fun startWithData(context: Context, mode: BindUIMode?, bindDataBean: MeltaZaBindDataBean?) {
            val intent = Intent(context, AccountQuickBindDialogActivity::class.java)
            intent.putExtra("UiMode", mode)
            intent.putExtra("bind_data", bindDataBean)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as the application. From an Activity, the dialog joins the
            // caller's task.
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
