/*
 * Shows an ad-login fragment inside a dialog-style activity. start puts the session and page into
 * the intent, then onCreate rejects a missing session or an empty adUrl. It then builds the
 * fragment for the page without a close button and hands it to the base class. The logged-in live
 * data is true from a successful onCreate until onDestroy. Activity results go to the platform
 * login listener.
 */
package com.renvozo.library.account.activity.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.fragment.AdQuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.AdSmsLoginFragment
import com.renvozo.library.account.activity.screen.fragment.AdSsoLoginFragment
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.AdLoginSession
import account.api.MeltaZa

class MeltaZaAdLoginScreenActivity : MeltaZaFragmentTransactionActivity() {

    companion object {

        /**
         * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
         * the enter animation can only be overridden when the caller is an Activity.
         */
        fun start(
            context: Context,
            adLoginSession: AdLoginSession,
            page: Int
        ) {
            val intent =
                Intent(context, MeltaZaAdLoginScreenActivity::class.java)
            val isFromActivity = context is Activity
            if (!isFromActivity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("page", page)
            intent.putExtra("ad_login_session", adLoginSession)
            context.startActivity(intent)
            if (isFromActivity) {
                val activity = context as Activity
                activity.overridePendingTransition(
                    R.anim.meltaza_dialog_activity_enter,
                    0
                )
            }
        }

        /**
         * Page 3 gives the quick fragment and 0 or 1 give the SSO fragment, which receives the
         * page. Any other value gives the SMS fragment, the only one that uses showClose.
         */
        fun createFragment(
            page: Int,
            showClose: Boolean = true,
            isAdLogin: Boolean = false
        ): Fragment =
            when (page) {
                3 -> AdQuickLoginFragment.newInstance(isAdLogin)
                0, 1 ->
                    AdSsoLoginFragment.newInstance(page, isAdLogin)
                else -> AdSmsLoginFragment.newInstance(
                    showClose,
                    isAdLogin
                )
            }
    }

    override fun getContainerId() = R.id.body

    override fun getEventId(): Int {
        return 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val session = intent.getParcelableExtra("ad_login_session") as AdLoginSession?
        if (session == null || session.adUrl.isEmpty()) {
            finish()
            return
        }
        // With no page extra, the default 4 falls into the SMS branch of createFragment.
        val page = intent.getIntExtra("page", 4)

        setContentView(R.layout.meltaza_ad_login_screen_activity)

        session.obtainViewModel(this)

        val fragment = createFragment(page, showClose = false, isAdLogin = true)

        // This is the same base-class call the login screen uses to show its first fragment.
        hideFragment(fragment)

        MeltaZa.getLoggedInLiveData().value = true
    }

    override fun onDestroy() {
        super.onDestroy()
        MeltaZa.getLoggedInLiveData().value = false
    }

    override fun onResume() {
        super.onResume()
        // Runs 100 ms after every resume to make the navigation bar transparent and hide its
        // background view; the safe call covers a missing view.
        window.decorView.postDelayed({
            val vNavigationBar = findViewById<View>(android.R.id.navigationBarBackground)
            window.navigationBarColor = (Color.TRANSPARENT)
            vNavigationBar?.visibility = View.INVISIBLE
        }, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val platformLoginListener = MeltaZa.getPlatformLoginListener()
        // Request code 9001 goes to onLoginExtra as GOOGLE with a null second argument and 0.
        // Other codes are forwarded unchanged, and nothing happens when no listener is set.
        if (requestCode == 9001) {
            // google data会携带在onActivityResult中返回
            platformLoginListener?.onLoginExtra(
                this@MeltaZaAdLoginScreenActivity,
                null,
                MeltaZaPlatform.GOOGLE,
                0,
                data
            )
        } else {
            platformLoginListener?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
