/*
 * Tests that push payloads handed to PushHelper become notifications, and that tapping one opens
 * MainActivity, which then starts WebViewActivity with the decoded page URL. They also test that
 * an SMS login binds the user's uid to the push token on the local stub server, and that logout
 * removes the binding. Each test depends on the @Before steps running in order: start LocalServer,
 * register disk stats, then initSdk2. Results arrive on background threads, so waitFor keeps
 * turning the main looper until the stub server's PushRoutes maps or the notification list show
 * the expected state.
 */
package com.renvozo.dalvovia.push

import account.api.LoginParams
import account.api.MeltaZa
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import app.account.ui.CaptchaDialogHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.WebViewActivity
import com.renvozo.pushkit.sdk.MeituPush
import lib.push.kit.PushHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import stubs.server.AccountRoutes
import stubs.server.LocalServer
import stubs.server.PushRoutes
import java.time.Duration

/**
 * Push messages and the push binding through the app's own receiver and account listener: a push that arrives is
 * shown as a notification whose tap opens the main screen, which opens the push's page; the user
 * who logs in is bound to the push token, and unbound at logout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DalvoviaPushJobsTest {

    /**
     * Re-read on each access, so every test gets the application instance that Robolectric created
     * for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    @Before
    fun consented() {
        // Starts the stub server first, so the SDK initialisation below talks to it.
        LocalServer.start()
        // Gives the data directory fixed block counts, so disk-space checks made during
        // initialisation find free room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        app.initSdk2()
    }

    /**
     * Each round moves the main looper on by 10 ms of shadow time and sleeps 10 ms of real time,
     * so both posted tasks and worker threads make progress. After 30 s of wall-clock time it
     * throws IllegalStateException through error.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun aPushIsShownAndItsTapOpensThePushPage() {
        val payload = "{\"id\":\"p7\",\"uri\":\"mtec://mtui/web?url=https%3A%2F%2Fh5.example%2Fsale&share=0\"," +
            "\"popInfo\":{\"title\":\"Sale\",\"desc\":\"Today only\"}}"
        // Handed straight to the helper, so no real push channel is involved.
        PushHelper.dispatchPushMessage(app, payload, 5, false, false, null)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("the notification") { shadowOf(manager).allNotifications.isNotEmpty() }
        // single() fails if the dispatch posted more than one notification.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Sale", shadowOf(shown).contentTitle.toString())
        assertEquals("Today only", shadowOf(shown).contentText.toString())
        // Waits until the stub server counts exactly one report under the payload id p7; any other
        // count leaves the condition false until the timeout.
        waitFor("the push report") { PushRoutes.CLICKS["p7"] == 1 }

        // the tap: the notification's intent opens the main screen, which opens the push's page
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // setup() runs create, start and resume, so MainActivity handles the tap intent while
        // launching, and the page it starts is the next started activity.
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val params = page.getSerializableExtra("param") as LaunchWebParams
        assertEquals("https://h5.example/sale", params.url)
    }

    @Test
    fun aTapOnTheOlderOfTwoPushesOpensItsOwnPage() {
        // The two payloads share this prefix and differ only in the suffix, so a mixed-up intent
        // would show up as the wrong URL.
        val page = "mtec://mtui/web?url=https%3A%2F%2Fhelp.test%2Ffaq%2F"
        PushHelper.dispatchPushMessage(app, "{\"id\":\"p8\",\"uri\":\"${page}spring\"," +
            "\"popInfo\":{\"title\":\"Spring photos\",\"desc\":\"Two for one\"}}", 5, false, false, null)
        PushHelper.dispatchPushMessage(app, "{\"id\":\"p9\",\"uri\":\"${page}visa\"," +
            "\"popInfo\":{\"title\":\"Visa size\",\"desc\":\"New rules\"}}", 5, false, false, null)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("both notifications") { shadowOf(manager).allNotifications.size == 2 }
        // Picked by title, because the order of allNotifications is not relied on.
        val first = shadowOf(manager).allNotifications.single { shadowOf(it).contentTitle.toString() == "Spring photos" }
        val second = shadowOf(manager).allNotifications.single { it !== first }
        // PendingIntents whose intents differ only in extras count as the same, so distinct
        // request codes keep each notification's own uri.
        assertNotEquals(shadowOf(first.contentIntent).requestCode, shadowOf(second.contentIntent).requestCode)

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(first.contentIntent).savedIntent).setup().get()
        val params = shadowOf(main).nextStartedActivity.getSerializableExtra("param") as LaunchWebParams
        assertEquals("https://help.test/faq/spring", params.url)
    }

    @Test
    fun theLoggedInUserIsBoundToThePushTokenAndUnboundAtLogout() {
        // The token arrives asynchronously after initSdk2; polling until it is non-empty keeps a
        // blank token from being used as the binding key.
        waitFor("the push token") { PushHelper.getToken(app, 5).isNotEmpty() }
        val token = PushHelper.getToken(app, 5)
        // an SMS login: the app's account listener binds the user
        val activity = Robolectric.buildActivity(BaseMeltaZaActivity::class.java).setup().get()
        val model = MeltaZaSmsLoginViewModel(app)
        // Prepares the model's login session, with a full-screen UI, before any code is requested.
        model.handleLoginSession(activity, LoginSession(LoginParams(UI.FULL_SCREEN)))
        val listener = object : CaptchaDialogHelper.DialogListener {
            override fun onPrepare() {}
            override fun onFinish() {}
        }
        model.sendSmsCode(activity, "86", "13800000103", listener)
        // A non-null verifyPhoneLiveData shows the stub server has answered the code request.
        waitFor("the code") { model.verifyPhoneLiveData.value != null }
        // Logs in with the code the stub server issued for this number.
        model.requestSmsCode(activity, AccountRoutes.issuedCode("86", "13800000103"), true, listener)
        waitFor("the binding") { PushRoutes.BINDINGS[token] != null }
        // BINDINGS maps token to uid as a Long, so the stored value must equal the logged-in uid.
        assertEquals(MeltaZa.getUid().toLong(), PushRoutes.BINDINGS[token])

        MeltaZa.logout()
        // Logout must remove the token's key entirely; a null value would still fail this wait.
        waitFor("the unbinding") { !PushRoutes.BINDINGS.containsKey(token) }
        // not an OPPO device: the notification permission is not asked through the OPPO channel
        assertFalse(MeituPush.requestNotificationPermission(app))
    }
}
