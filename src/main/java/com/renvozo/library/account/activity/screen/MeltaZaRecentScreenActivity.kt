/*
 * Hosts the recent-login screen. start packs a LoginSession into the intent, and onCreate reads it
 * back, attaches this activity to it and shows a RecentLoginFragment in R.id.body. Results from
 * third-party sign-in flows come back through onActivityResult and are passed to the platform
 * login listener.
 */
package com.renvozo.library.account.activity.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.fragment.RecentLoginFragment
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.util.login.LoginSession
import account.api.MeltaZa

/**
 * 最近登录界面
 */
class MeltaZaRecentScreenActivity : MeltaZaFragmentTransactionActivity() {
    companion object {
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, MeltaZaRecentScreenActivity::class.java)
            intent.putExtra("login_session", loginSession)
            // Starting an activity from a non-Activity context, such as the Application, needs
            // FLAG_ACTIVITY_NEW_TASK, or Android rejects the call.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getEventId(): Int {
        return 0
    }

    override fun getContainerId() = R.id.body

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // May be null; the safe calls below then drop the result without doing anything.
        val loginManager = MeltaZa.getPlatformLoginListener()
        // Request code 9001 is routed as a Google result through onLoginExtra; every other code
        // goes to the listener's generic onActivityResult.
        if (requestCode == 9001) {
            // Google登录结果
            loginManager?.onLoginExtra(this, null, MeltaZaPlatform.GOOGLE, 0, data)
        } else {
            // 其他第三方登录结果回调
            loginManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_recent_login_screen_activity)
        val session = intent.getParcelableExtra<LoginSession>("login_session")
        // Without a session there is nothing to show, so the activity closes before any fragment
        // is built.
        if (session == null) {
            finish()
            return
        }
        session.attachActivity(this)
        val fragment = RecentLoginFragment.newInstance(session)
        // The fragment is recorded with pushFragment and then committed at once;
        // commitNowAllowingStateLoss runs synchronously and does not throw if state was already
        // saved.
        pushFragment(fragment)
        supportFragmentManager.beginTransaction().replace(R.id.body, fragment).commitNowAllowingStateLoss()
    }

}
