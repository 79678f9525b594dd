/*
 * Makes the one-tap carrier login fail three times in a row and checks how the half-screen login
 * screen reacts. A carrier SIM is set up and its number fetched before the screen opens, so the
 * screen starts on its QuickLoginFragment. The line number is then cleared, which the test expects
 * to make each later attempt fail. Each attempt records the toast count, waits out the agreement
 * check's one-tap-a-second limit, taps, accepts the policy dialog if shown, and waits for a new
 * toast or the offer dialog. The first two failures must only toast the quick-login error; after
 * the third, a MessageDialog offers the SMS login, and its confirm brings SmsLoginFragment into
 * the same activity.
 */
package com.renvozo.dalvovia.init.account

import account.api.MeltaZa
import account.dialog2.MessageDialog
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import androidx.fragment.app.DialogFragment
import app.login.helper.QuickLoginHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.QuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.open.UI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.LocalServer

/** A failing one-tap carrier login: toasts, then an offer of the SMS login; its own JVM. */
@RunWith(RobolectricTestRunner::class)
class AccountQuickLoginErrorTest {

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline uses wall-clock time, apart from the looper's virtual clock.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // error throws IllegalStateException naming the awaited step.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            // Runs the main-looper work due within 10 ms of scheduler time, then sleeps 10 ms of
            // real time so that background threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * True only when the newest dialog Robolectric has recorded is a showing MessageDialog. A null
     * latest dialog or a dialog of another type gives false.
     */
    private fun offerShown() = ShadowDialog.getLatestDialog().let { it is MessageDialog && it.isShowing }

    @Test
    fun aThirdFailedOneTapLoginOffersTheSmsLogin() {
        val app = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // The SIM values are set before initSdk2, so the app's start finds a carrier SIM with a
        // line number.
        telephony.setSimOperator("46000")
        telephony.setLine1Number("+8613800000039")
        // The local server has to be up before the SDK's first request.
        LocalServer.start()
        (app as DALVOVIAApplication).initSdk2()
        // The login screen starts on the one-tap page only when a carrier number has been fetched,
        // so the test waits for it here.
        waitFor("the carrier number") { QuickLoginHelper.getQuickLoginPhone(app).isNotEmpty() }
        // The half-screen login is started, and its intent is left on the application's shadow.
        AccountHelper.showLoginScreen(UI.HALF_SCREEN)
        // Built by hand from that recorded intent, as the system would build it.
        val activity = Robolectric.buildActivity(MeltaZaLoginScreenActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // Runs the fragment transactions posted during setup, so that the page fragments are
        // attached.
        shadowOf(Looper.getMainLooper()).idle()
        // single fails if there is no QuickLoginFragment or more than one, so this also checks
        // that the screen opened on the one-tap page.
        val page = activity.supportFragmentManager.fragments.single { it is QuickLoginFragment }

        // the carrier no longer answers for the line (the number is gone), so each one-tap fails
        telephony.setLine1Number(null)
        // The number is cleared only after it was fetched, so the page still shows one-tap while
        // every tap in this loop is expected to fail.
        for (attempt in 1..3) {
            // The count taken before the tap lets the wait below recognise a toast that is new to
            // this attempt.
            val toasts = ShadowToast.shownToastCount()
            Thread.sleep(1100) // the agreement check takes one tap a second (wall clock)
            // Tapped through the fragment's own view, where the one-tap button lives.
            assertTrue(page.requireView().findViewById<View>(R.id.btn_login_quick).performClick())
            // Lets the tap's posted work run, so that a policy dialog it opened is attached before
            // the lookup.
            shadowOf(Looper.getMainLooper()).idle()
            // The dialog is looked up by its tag and may be missing.
            val policy = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
            if (policy?.dialog?.isShowing == true) assertTrue(policy.requireView().findViewById<View>(R.id.tv_agree).performClick())
            // Either a new toast or the offer ends the wait. On the third attempt the offer is
            // what the test expects.
            waitFor("failure $attempt") { ShadowToast.shownToastCount() > toasts || offerShown() }
            // For attempts 1 and 2 there must be no offer yet, and the latest toast must be the
            // quick-login error text.
            if (attempt < 3) {
                assertFalse(offerShown())
                assertEquals(app.getString(R.string.meltaza_login_quick_error), ShadowToast.getTextOfLatestToast())
            }
        }
        // After the loop, the third failure has shown the SMS-login offer.
        assertTrue(offerShown())
        // btn_sure is the confirm of the MessageDialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick())
        // The SMS login opens as a fragment of the same activity, not as a new screen.
        waitFor("the SMS login page") { activity.supportFragmentManager.fragments.any { it is SmsLoginFragment } }
    }
}
