/*
 * Signs a phone-less email account in and then binds the SIM's number to it through the one-key
 * bind page, against the local server. The SIM's operator and number go onto the shadow
 * TelephonyManager before initSdk2, and the test waits for the carrier number before the login
 * starts. After the login, the started intents are drained so that the intent read next is the one
 * the bind request starts. With the carrier number known, that intent names
 * AccountQuickBindActivity. Its bind button finishes the page with RESULT_OK, leaving the same uid
 * signed in with the SIM's national number as its phone.
 */
package com.renvozo.dalvovia.init.account

import account.api.LoginParams
import account.api.MeltaZa
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.login.helper.MeltaZaLoginRouter
import app.login.helper.QuickLoginHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.bind.AccountQuickBindActivity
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
import stubs.server.AccountRoutes
import stubs.server.LocalServer

/** One-key carrier bind of the SIM's number to the signed-in account; its own JVM, so no history. */
@RunWith(RobolectricTestRunner::class)
class AccountQuickBindTest {

    /**
     * Reuses AccountQuickLoginTest's subscriber, whose ids list gathers the any value of each
     * account event posted while it is registered.
     */
    private val events = AccountQuickLoginTest.Events()

    @After
    fun stop() {
        // Registration happens only after the carrier number is ready, so the guard covers a test
        // that failed before that point.
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
        // Signs out so that no account stays signed in for later tests in this JVM.
        MeltaZa.logoutSilently()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The wall-clock deadline stays fixed while the looper's own clock is advanced by idleFor.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // Fails the test through IllegalStateException, with the step's name in the message.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            // Runs main-looper work due in the next 10 ms of scheduler time. The sleep then lets
            // background threads, such as calls to the local server, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Accepts the terms dialog if the login step opened one, and does nothing when the terms were
     * already accepted.
     */
    private fun agreeIfAsked(activity: androidx.fragment.app.FragmentActivity) {
        // Idles first, so a dialog fragment committed by the preceding click is already in the
        // fragment manager.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast is nullable because the dialog shows only when the terms have not been accepted
        // yet.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
        if (dialog != null) assertTrue(dialog.requireView().findViewById<View>(R.id.tv_agree).performClick())
    }

    @Test
    fun oneKeyBindBindsTheSimsNumberToTheSignedInAccount() {
        val app = RuntimeEnvironment.getApplication()
        // The operator and line number set here must be in place before initSdk2 runs, so that the
        // app's start sees a carrier SIM.
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimOperator("46001")
        telephony.setLine1Number("+8613000000051")
        // The server must be running before the email account is added and before the SDK makes
        // its first request.
        LocalServer.start()
        // uid is the id of the phone-less email account. It is later compared with the signed-in
        // uid after the bind.
        val uid = AccountRoutes.addEmailAccount("user351@example.com", "pass351word")
        (app as DALVOVIAApplication).initSdk2()
        // The one-key bind page is offered only once the carrier number is known, so the test
        // blocks here until it is.
        waitFor("the carrier number") { QuickLoginHelper.getQuickLoginPhone(app).isNotEmpty() }

        // an account without a phone signs in
        EventBus.getDefault().register(events)
        // The email login screen is started, not launched: the next line builds it from the
        // recorded intent.
        MeltaZaLoginRouter.startEmailLogin(app, LoginSession(LoginParams(UI.FULL_SCREEN)))
        val email = Robolectric.buildActivity(MeltaZaLoginEmailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        email.findViewById<EditText>(R.id.et_login_email).setText("user351@example.com")
        email.findViewById<EditText>(R.id.et_login_email_password).setText("pass351word")
        // The assert checks that a click listener handled the tap.
        assertTrue(email.findViewById<View>(R.id.btn_login_email).performClick())
        // Accepts the policy dialog when the terms were not yet agreed.
        agreeIfAsked(email)
        // Event 0 is posted once the login has been handled to its end.
        waitFor("the login") { 0 in events.ids }
        // Discards every intent started during the login, so the next read returns only what the
        // bind request starts.
        while (shadowOf(app).nextStartedActivity != null) { }

        // the app asks it to bind a phone: with the carrier's number known, the one-key page opens
        MeltaZa.startBindWithOptions(email, BindUIMode.CANCEL_AND_BIND, true, false)
        // Consumes the intent that startBindWithOptions just started from the application.
        val intent = shadowOf(app).nextStartedActivity
        // AccountScreensTest sets no SIM, and there the same call opens MeltaZaBindActivity
        // instead.
        assertEquals(AccountQuickBindActivity::class.java.name, intent.component!!.className)
        val bind = Robolectric.buildActivity(AccountQuickBindActivity::class.java, intent).setup().get()
        // The bind button starts the server request, and the page finishes once the answer is
        // handled.
        assertTrue(bind.findViewById<View>(R.id.btn_bind).performClick())
        // isFinishing turns true when the page calls finish after the bind result.
        waitFor("the bind result") { bind.isFinishing }
        // The result code is read from the shadow, where finish and setResult left it.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        // The same email account is still signed in: binding did not switch to another account.
        assertEquals(uid.toString(), MeltaZa.getUid())
        // The line number was set as +8613000000051, and the user record holds only the national
        // part 13000000051.
        assertEquals("13000000051", MeltaZa.getUserBean(false)!!.phone)
    }
}
