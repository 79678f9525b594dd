/*
 * Drives the account SDK's ad-scene login on a simulated carrier SIM. The telephony shadow
 * supplies an operator and a line number, the local server holds an account for that number, and
 * initSdk2 starts the SDK. The test opens the screen named by the intent that MeltaZa.startAdLogin
 * starts and taps its login button. It accepts the terms dialog if one shows, then waits on the
 * EventBus for login event 0. After each test, the event collector is unregistered and the SDK's
 * session is cleared.
 */
package com.renvozo.dalvovia.init.account

import account.api.MeltaZa
import account.event.AccountLiveEvent
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import androidx.fragment.app.DialogFragment
import app.login.helper.QuickLoginHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.MeltaZaAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.AdQuickLoginFragment
import com.renvozo.library.account.open.AdLoginSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AccountRoutes
import stubs.server.LocalServer

/** An ad scene's login on a device with a carrier's SIM: its one-tap page; its own JVM, so no history. */
@RunWith(RobolectricTestRunner::class)
class AccountAdQuickLoginTest {

    /**
     * This is registered only just before the login tap, so the ids it gathers come from the login
     * and not from the setup.
     */
    private val events = Events()

    @After
    fun stop() {
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
        MeltaZa.logoutSilently()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // Each round moves the main looper's clock on by 10 ms and sleeps 10 ms of real time, so
        // replies from the server and SDK threads can post back; after 30 s the named wait fails
        // the test.
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun withACarrierSimTheAdSceneOpensOnOneTapLoginAndSignsInThatNumbersAccount() {
        val app = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimOperator("46001")
        telephony.setLine1Number("13000000047")
        val base = LocalServer.start()
        val uid = AccountRoutes.addAccount("86", "13000000047", "secret47")
        (app as DALVOVIAApplication).initSdk2()
        waitFor("the carrier number") { QuickLoginHelper.getQuickLoginPhone(app).isNotEmpty() }

        // the ad scene (its popup image loaded) opens the ad screen on its one-tap page (3)
        MeltaZa.startAdLogin(app, AdLoginSession.AdLoginSessionBuilder("$base/img/ad47.png"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MeltaZaAdLoginScreenActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("page", -1))
        val activity = Robolectric.buildActivity(MeltaZaAdLoginScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.single { it is AdQuickLoginFragment }
        // The shown number keeps the first three and last four digits of 13000000047 and masks the
        // four between them.
        assertEquals("130****0047", page.requireView().findViewById<android.widget.TextView>(R.id.tv_login_quick_number).text.toString())

        EventBus.getDefault().register(events)
        // performClick returns true only when a click listener ran, so this also shows that the
        // button is wired.
        assertTrue(page.requireView().findViewById<View>(R.id.btn_login).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        // The terms dialog may or may not follow the tap; when it does, agreeing lets the login go
        // on.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
        if (dialog != null) assertTrue(dialog.requireView().findViewById<View>(R.id.tv_agree).performClick())
        waitFor("the login event") { 0 in events.ids }
        // The server's uid is compared as text, the form in which MeltaZa.getUid returns it.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }

    /**
     * Records the any value of each AccountLiveEvent delivered while registered; waitFor reads the
     * list between looper turns.
     */
    class Events {
        val ids = mutableListOf<Int>()

        @Subscribe
        fun onEvent(event: AccountLiveEvent) { ids.add(event.any) }
    }
}
