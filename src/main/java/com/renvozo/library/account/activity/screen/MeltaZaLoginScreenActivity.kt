/*
 * Hosts the standard login fragments in a dialog-style activity. start passes a nullable session
 * and a page number. onCreate finishes when either is missing, with -1 standing for no page. On
 * versions before R, it applies LoginDialog1 for sessions that require binding. showPage maps a
 * page number to a fragment. It adds the first fragment and replaces it on later calls. Activity
 * results are sent to the platform login listener.
 */
package com.renvozo.library.account.activity.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.fragment.PlatformLoginDialogFragment
import com.renvozo.library.account.activity.screen.fragment.QuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.RecentLoginFragment
import com.renvozo.library.account.activity.screen.fragment.ScreenSsoFragment
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.util.login.LoginSession
import account.api.MeltaZa

class MeltaZaLoginScreenActivity : MeltaZaFragmentTransactionActivity() {

    companion object {
        /**
         * JvmStatic lets Java callers invoke start on the class itself; a null session is accepted
         * here but makes onCreate finish at once.
         */
        @JvmStatic
        fun start(
                context: Context,
                loginSession: LoginSession?,
                page: Int
        ) {
            val intent = Intent(context, MeltaZaLoginScreenActivity::class.java)
            intent.putExtra("login_session", loginSession)
            intent.putExtra("page", page)
            val isFromActivity = context is Activity
            if (!isFromActivity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            if (isFromActivity) {
                val activity: Activity = context as Activity
                activity.overridePendingTransition(R.anim.meltaza_dialog_activity_enter, 0)
            }
        }
    }

    override fun getEventId(): Int {
        return 0
    }

    override fun getContainerId() = R.id.ll_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val session = intent.getParcelableExtra("login_session") as LoginSession?
        if (session == null) {
            finish()
            return
        }

        // The theme is set before setContentView so the inflated layout uses it.
        if (session.requireBinding && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            setTheme(R.style.LoginDialog1)
        }
        setContentView(R.layout.meltaza_login_screen_activity)

        // -1 is the default when the intent carries no page extra.
        val page = intent.getIntExtra("page", -1)
        if (page == -1) {
            finish()
            return
        }

        showPage(page, null, session)
    }

    /**
     * Pages 14, 4, 0, 3 and 2 each map to one fragment. Any other value finishes the activity,
     * including later calls that pass a currentFragment.
     */
    fun showPage(page: Int, currentFragment: Fragment?, loginSession: LoginSession) {
        val fragment = when (page) {
            14 -> RecentLoginFragment.newInstance(loginSession)
            4 -> SmsLoginFragment.newInstance(loginSession)
            0 -> ScreenSsoFragment.newInstance(loginSession)
            3 -> QuickLoginFragment.newInstance(loginSession)
            2 -> PlatformLoginDialogFragment.newInstance(loginSession)
            else -> null
        }
        if (fragment == null) {
            finish()
            return
        }

        // The first fragment goes through hideFragment; later pages replace the fragment passed
        // in.
        if (currentFragment == null) {
            hideFragment(fragment)
        } else {
            replaceFragment(currentFragment, fragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val platformLoginListener = MeltaZa.getPlatformLoginListener()
        // As in the ad screen, request code 9001 goes to onLoginExtra as GOOGLE with a null second
        // argument and 0, and other codes are forwarded; a missing listener ignores both.
        if (requestCode == 9001) {
            // google data会携带在onActivityResult中返回
            platformLoginListener?.onLoginExtra(this@MeltaZaLoginScreenActivity, null, MeltaZaPlatform.GOOGLE, 0, data)
        } else {
            platformLoginListener?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
