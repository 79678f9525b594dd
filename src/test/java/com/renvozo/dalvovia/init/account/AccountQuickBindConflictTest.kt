/*
 * Signs a phone-less email account in and then tries the one-key bind of the SIM's number, which
 * the local server already holds under another account. The SIM's operator and number go onto the
 * shadow TelephonyManager before initSdk2, and the carrier number must be fetched before the login
 * starts. Each screen is built by hand from the intent left on the application's shadow, and the
 * bind page is built only after the intents of the login have been drained. The shared Events
 * subscriber records account event ids for the waits, and stop unregisters it and signs out after
 * the test. The test passes when the conflict dialog names the holder, its confirm starts
 * MeltaZaBindActivity for a result, and the signed-in user still has no phone.
 */
package com.renvozo.dalvovia.init.account

import account.api.LoginParams
import account.api.MeltaZa
import account.dialog2.BindPhoneDialog
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.login.helper.MeltaZaLoginRouter
import app.login.helper.QuickLoginHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.bind.AccountQuickBindActivity
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginEmailActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AccountRoutes
import stubs.server.LocalServer

/**
 * One-key carrier bind of a SIM number that another account holds; its own JVM, since the
 * carrier SDK answers for the first SIM of the process (AccountQuickBindTest binds its free one).
 */
@RunWith(RobolectricTestRunner::class)
class AccountQuickBindConflictTest {

    /**
     * Reuses the subscriber class of AccountQuickLoginTest. Its ids list collects the any value of
     * every AccountLiveEvent that arrives while it is registered.
     */
    private val events = AccountQuickLoginTest.Events()

    @After
    fun stop() {
        // The subscriber is registered only once the carrier number is ready. A test that fails
        // earlier leaves nothing to unregister, and unregistering an unregistered subscriber would
        // not be needed.
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
        // Leaves the process signed out for whatever runs next in this JVM.
        MeltaZa.logoutSilently()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is in wall-clock time, not in the looper's virtual clock, which idleFor
        // moves forward on its own.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // error throws IllegalStateException, so the test fails with the awaited step named in
            // the message.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            // Runs the main-looper tasks due within the next 10 ms of scheduler time. The real 10
            // ms sleep after it lets work on other threads, such as requests to LocalServer,
            // finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun oneKeyBindOfANumberAnotherAccountHoldsOffersToBindAnotherNumber() {
        val app = RuntimeEnvironment.getApplication()
        // The SIM values are set on this shadow before initSdk2, so the app's start already sees a
        // carrier SIM with this line number.
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimOperator("46001")
        telephony.setLine1Number("+8613000000151")
        // The server has to run before accounts are added to it and before the SDK starts talking
        // to it.
        LocalServer.start()
        // holder is the id of the account that already owns the SIM's number. The dialog later
        // shows it as the name "user" followed by that id.
        val holder = AccountRoutes.addAccount("86", "13000000151", "pass151word")
        // The account that signs in has an email address but no phone, which is why the app can
        // ask it to bind one.
        AccountRoutes.addEmailAccount("user451@example.com", "pass451word")
        (app as DALVOVIAApplication).initSdk2()
        // The bind needs the carrier's number, so the test waits until the quick-login helper
        // returns a non-empty one.
        waitFor("the carrier number") { QuickLoginHelper.getQuickLoginPhone(app).isNotEmpty() }

        // an account without a phone signs in
        EventBus.getDefault().register(events)
        // Robolectric records the started intent instead of launching it, and the next line builds
        // the email screen from that intent.
        MeltaZaLoginRouter.startEmailLogin(app, LoginSession(LoginParams(UI.FULL_SCREEN)))
        val email = Robolectric.buildActivity(MeltaZaLoginEmailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        email.findViewById<EditText>(R.id.et_login_email).setText("user451@example.com")
        email.findViewById<EditText>(R.id.et_login_email_password).setText("pass451word")
        // performClick returns true only when a click listener ran, so the assert also checks that
        // the button is wired.
        assertTrue(email.findViewById<View>(R.id.btn_login_email).performClick())
        // Lets the click's posted work run, so that a policy dialog it opened is attached before
        // the lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        (email.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?)
            ?.let { assertTrue(it.requireView().findViewById<View>(R.id.tv_agree).performClick()) }
        // Event 0 marks a login handled to its end.
        waitFor("the login") { 0 in events.ids }
        // Reads and discards every intent started so far, so that the next read from the
        // application's shadow returns the bind page's intent.
        while (shadowOf(app).nextStartedActivity != null) { }

        // the one-key bind: the server's check names the account that holds the number
        MeltaZa.startBindWithOptions(email, BindUIMode.CANCEL_AND_BIND, true, false)
        // Builds the one-key bind page from the intent that startBindWithOptions left on the
        // application's shadow.
        val bind = Robolectric.buildActivity(AccountQuickBindActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(bind.findViewById<View>(R.id.btn_bind).performClick())
        // The server's check runs off the main thread. The dialog shows only after its answer has
        // been posted back, hence the polling wait.
        waitFor("the conflict dialog") { (ShadowDialog.getLatestDialog() as? BindPhoneDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // For a holder id of 42 the dialog would read "user42". This ties the dialog to the
        // account that owns the number.
        assertEquals("user$holder", dialog.findViewById<TextView>(R.id.tv_history_nick_name).text.toString())

        // its confirm offers the SMS bind of another number; neither account's phone changed
        assertTrue(dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick())
        // The confirm starts the SMS bind page from the bind activity for a result, so it is read
        // from that activity's shadow and not from the application's.
        assertEquals(MeltaZaBindActivity::class.java.name, shadowOf(bind).nextStartedActivityForResult.intent.component!!.className)
        // The email account still has no phone, so the conflict bound nothing. The holder keeps
        // the number on the server.
        assertTrue(MeltaZa.getUserBean(false)!!.phone.isNullOrEmpty())
    }
}
