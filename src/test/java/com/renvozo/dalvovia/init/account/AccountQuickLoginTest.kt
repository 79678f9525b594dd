/*
 * Checks the one-tap carrier login in its half-screen and full-screen forms on a device whose SIM
 * number has an account on the local server. carrierSimAccount prepares each test: it sets the SIM
 * on the shadow TelephonyManager, starts the server, initialises the SDK and waits for the masked
 * carrier number. The server-side account is a lazy companion value, so both tests share one
 * account id. The half-screen request must open MeltaZaLoginScreenActivity on page 3 with a
 * QuickLoginFragment. The full-screen request must open MeltaZaLoginActivity, whose terms link
 * goes to the carrier's agreement page. Both tests register Events just before the tap, wait for
 * event 0 and compare the signed-in uid with the SIM account's id. Events is also used by the
 * quick-bind tests.
 */
package com.renvozo.dalvovia.init.account

import account.api.MeltaZa
import account.event.AccountLiveEvent
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.login.helper.QuickLoginHelper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaExtra
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginActivity
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.open.MobileOperator
import meltaza.agreement.AgreementHelper
import com.renvozo.library.account.activity.screen.fragment.QuickLoginFragment
import com.renvozo.library.account.open.UI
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

/** One-tap carrier login on a device with a carrier's SIM; its own JVM, so no history but these tests'. */
@RunWith(RobolectricTestRunner::class)
class AccountQuickLoginTest {

    /**
     * One subscriber per test instance, collecting the ids of account events while it is
     * registered.
     */
    private val events = Events()

    @After
    fun stop() {
        // Registration comes late in each test, so the guard covers a failure that happened before
        // it.
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
        // Signs out, so that the second test in this JVM does not start already signed in.
        MeltaZa.logoutSilently()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The wall-clock deadline is independent of the looper clock that idleFor advances.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // Throws IllegalStateException with the awaited step in its message.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            // Runs main-looper work due within 10 ms of scheduler time. The sleep then gives
            // threads such as the carrier lookup or server calls real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** A device with a carrier's SIM whose number has an account; the app's start prefetches the masked number. */
    private fun carrierSimAccount(): Long {
        val app = RuntimeEnvironment.getApplication()
        // The SIM operator and number are set before initSdk2, so the app's start sees them.
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimOperator("46000")
        telephony.setLine1Number("+8613800000038")
        // The server has to be running before the SDK starts and before the lazy account below is
        // added.
        LocalServer.start()
        (app as DALVOVIAApplication).initSdk2()
        // Both tests rely on the number being known, since the login screens pick the one-tap page
        // from it.
        waitFor("the carrier number") { QuickLoginHelper.getQuickLoginPhone(app).isNotEmpty() }
        // The first read of simAccount adds the account. The second test reads the already added
        // id instead of adding the number again.
        return simAccount
    }

    @Test
    fun withACarrierSimTheLoginOpensOnOneTapLoginAndSignsInThatNumbersAccount() {
        val app = RuntimeEnvironment.getApplication()
        // carrierSimAccount has already waited for the carrier number, so the router below can
        // offer one-tap.
        val uid = carrierSimAccount()
        // The number is masked to its first three and last four digits: 13800000038 shows as
        // 138****0038.
        assertEquals("138****0038", QuickLoginHelper.getQuickLoginPhone(app))

        // the router offers the one-tap page (3) for that number
        AccountHelper.showLoginScreen(UI.HALF_SCREEN)
        // Consumes the intent the half-screen request started from the application.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MeltaZaLoginScreenActivity::class.java.name, intent.component!!.className)
        // -1 is the fallback for a missing extra, so an intent without a page fails this check.
        assertEquals(3, intent.getIntExtra("page", -1))
        // Built by hand from the recorded intent.
        val activity = Robolectric.buildActivity(MeltaZaLoginScreenActivity::class.java, intent).setup().get()
        // Lets the setup's fragment transactions run, so the page fragments exist.
        shadowOf(Looper.getMainLooper()).idle()
        // single fails unless exactly one QuickLoginFragment is attached.
        val page = activity.supportFragmentManager.fragments.single { it is QuickLoginFragment }

        // Registered only now: events posted before this point are not recorded, and this test
        // needs none of them.
        EventBus.getDefault().register(events)
        // The one-tap button sits in the fragment's view.
        assertTrue(page.requireView().findViewById<View>(R.id.btn_login_quick).performClick())
        // Lets the tap's posted work run, so that a policy dialog is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        // The policy dialog shows only while the terms are unaccepted, hence the nullable cast.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
        if (dialog != null) assertTrue(dialog.requireView().findViewById<View>(R.id.tv_agree).performClick())
        // Event 0 marks a login handled to its end.
        waitFor("the login event") { 0 in events.ids }
        // The signed-in uid is the SIM account's id, as a string.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }

    @Test
    fun theFullScreenOneTapLoginOpensTheCarriersAgreementAndSignsInOnOneTap() {
        val app = RuntimeEnvironment.getApplication()
        // Prepares the SIM and the account and waits for the carrier number, as in the half-screen
        // test.
        val uid = carrierSimAccount()

        // the full-screen login of a device with a carrier number is the carrier's one-tap page
        AccountHelper.showLoginScreen(UI.FULL_SCREEN)
        // Consumes the intent the full-screen request started.
        val intent = shadowOf(app).nextStartedActivity
        // On this device the full-screen login is MeltaZaLoginActivity rather than the screen
        // activity of the half-screen test.
        assertEquals(MeltaZaLoginActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MeltaZaLoginActivity::class.java, intent).setup().get()
        // Lets the posted setup work run before the terms text is read.
        shadowOf(Looper.getMainLooper()).idle()

        // its terms name the carrier's agreement, whose link opens the carrier's page
        val terms = activity.findViewById<TextView>(R.id.tv_login_agreement)
        // The cast fails if the terms are plain text with no spans, so the links must be built
        // into them.
        val text = terms.text as Spanned
        // The string resource whose text the test looks for in the terms.
        val name = activity.getString(R.string.meltaza_login_cmcc_agreement)
        // The start offset of the carrier agreement's name within the terms line.
        val at = text.indexOf(name)
        // The only ClickableSpan over the name is its link. Calling onClick does what a tap on the
        // link would do.
        text.getSpans(at, at + name.length, ClickableSpan::class.java).single().onClick(terms)
        // The link starts the web view from the activity, so the intent is read from the
        // activity's shadow.
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(MeltaZaWebViewActivity::class.java.name, agreement.component!!.className)
        // The page URL in the MeltaZaExtra parcel must be the agreement URL that AgreementHelper
        // gives for the operator named here, so the SIM set up above is treated as that carrier's.
        assertEquals(AgreementHelper.getAgreementUrl(MobileOperator.CMCC.operatorName),
            agreement.getParcelableExtra<MeltaZaExtra>(MeltaZaExtra::class.java.simpleName)!!.url)

        // Registered just before the login, so ids holds only the events of this login.
        EventBus.getDefault().register(events)
        // In the full-screen form the one-tap button is in the activity's own layout.
        assertTrue(activity.findViewById<View>(R.id.btn_login_quick).performClick())
        // Lets the tap's work run, so that a policy dialog is attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // The nullable cast covers terms that were already accepted.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
        if (dialog != null) assertTrue(dialog.requireView().findViewById<View>(R.id.tv_agree).performClick())
        // Waits for the login-complete event 0.
        waitFor("the login event") { 0 in events.ids }
        // The SIM account's id is the uid now signed in.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }

    /**
     * Holds one value for both tests of the class.
     */
    companion object {
        /** The server's account of the SIM's number: one per JVM, as the server's data is. */
        private val simAccount by lazy { AccountRoutes.addAccount("86", "13800000038", "secret38") }
    }

    /**
     * An EventBus subscriber that keeps the id of every AccountLiveEvent it receives. The
     * quick-bind tests use it through this class name.
     */
    class Events {
        /**
         * Ids in arrival order, duplicates kept. Tests check membership, and some clear the list
         * between steps.
         */
        val ids = mutableListOf<Int>()

        /**
         * With no thread mode given, EventBus calls this on the thread that posts the event.
         */
        @Subscribe
        fun onEvent(event: AccountLiveEvent) { ids.add(event.any) }
    }
}
