/*
 * Walks the account SDK's screens under Robolectric as a user would, filling fields and tapping
 * buttons against LocalServer, with accounts, codes, QR records and refusals set up through
 * AccountRoutes. start runs before each test and stop after it, so every test begins with a
 * running server, an initialised SDK and a registered event collector, and ends signed out. The
 * helpers build on one another: opened turns the most recently started intent into a live
 * activity, click taps and then idles the main looper, find searches a view tree, agreeIfAsked
 * accepts the policy dialog, and smsLogin and emailLogin chain these into whole logins that end on
 * event 0. Screens started for a result are read from the starting activity's shadow, and their
 * results are handed back with receiveResult. JpegPictureCamera stands in for the camera shadow in
 * the face-camera test so that a picture yields real JPEG bytes.
 */
package com.renvozo.dalvovia.init.account

import account.api.LoginParams
import account.api.MeltaZa
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.R
import app.login.helper.MeltaZaLoginRouter
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginEmailActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.activity.login.MeltaZaLoginPhoneActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginRecentActivity
import com.renvozo.library.account.activity.login.AccountQrCodeAuthLoginActivity
import com.renvozo.library.account.activity.login.MeltaZaRegisterEmailActivity
import com.renvozo.library.account.activity.login.MeltaZaRegisterPhoneActivity
import com.renvozo.library.account.activity.verify.MeltaZaVerifyPhoneActivity
import com.renvozo.library.account.activity.verify.MeltaZaVerifyEmailActivity
import com.renvozo.library.account.activity.MeltaZaExtra
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.MeltaZaWebViewAdjustActivity
import com.renvozo.library.account.photocrop.MeltaZaPhotoCropActivity
import com.renvozo.library.account.activity.SwitchAccountActivity
import com.renvozo.library.account.fragment.MeltaZaWebViewFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowCamera
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity
import com.renvozo.library.account.camera.activity.MeltaZaCameraActivity
import com.renvozo.library.account.city.activity.MeltaZaChooseCityActivity
import com.renvozo.library.account.activity.screen.MeltaZaAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.AdSsoLoginFragment
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.help.MeltaZaFAQActivity
import com.renvozo.library.account.activity.screen.bind.MeltaZaBindPhoneDialogActivity
import com.renvozo.library.account.activity.help.MeltaZaLogoffResultActivity
import com.renvozo.library.account.activity.MeltaZaLoginMethodActivity
import com.renvozo.library.account.activity.MeltaZaInputPhoneActivity
import com.renvozo.library.account.activity.MeltaZaQueryResultActivity
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import android.widget.TextView
import account.dialog2.MessageDialog
import com.renvozo.library.account.util.MeltaZaConfigurationUtil
import androidx.recyclerview.widget.RecyclerView
import app.account.config.AccountConfig
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountVerifyCodeView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AccountRoutes
import stubs.server.LocalServer

/** The login flows driven through their screens, as a user fills them in, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    /**
     * Runs before each test. The server starts first, so the SDK's initialisation and the accounts
     * that tests add can reach it.
     */
    @Before
    fun start() {
        // Must precede initSdk2, whose start already talks to the server.
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        // The subscriber is registered for the whole test, so events of earlier steps stay in ids
        // unless a test clears them.
        EventBus.getDefault().register(events)
    }

    @After
    fun stop() {
        // Unregistered unconditionally, since start always registered it.
        EventBus.getDefault().unregister(events)
        // Signs out, so the next test starts with no one signed in.
        MeltaZa.logoutSilently()
    }

    /** The app's account events; 0 is posted once a login has been handled to its end (token, history). */
    private val events = AccountJobsTest.Events()

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is wall-clock time, while idleFor moves the looper's own clock.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // error throws IllegalStateException with the awaited step named.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            // Runs the main-looper work due within 10 ms of scheduler time. The sleep after it
            // gives background threads real time to finish server calls and post results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Builds the activity that the last startActivity asked for, as the system would. */
    private fun <T : Activity> opened(cls: Class<T>): T {
        // Consumes the most recent started intent from the application's shadow, so a given intent
        // can be opened only once.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Fails when the step started a different screen than expected.
        assertEquals(cls.name, intent.component!!.className)
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Taps a view found under root and then drains the main looper, so that dialogs and fragment
     * transactions posted by the tap exist before the next check.
     */
    private fun click(root: View, id: Int) {
        // performClick returns false when no click listener is set, which fails the assert.
        assertTrue(root.findViewById<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that checks the view itself and then each child in order, returning the
     * first match or null.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? {
        // cls.cast gives the result the generic type without an unchecked cast.
        if (cls.isInstance(view)) return cls.cast(view)
        if (view is android.view.ViewGroup) {
            // Returns from find as soon as a subtree yields a match.
            for (i in 0 until view.childCount) find(view.getChildAt(i), cls)?.let { return it }
        }
        // Reached for a non-matching leaf, or for a group none of whose children matched.
        return null
    }

    /** Agrees in the policy dialog that a login step opens when the terms are not yet accepted. */
    private fun agreeIfAsked(activity: FragmentActivity) {
        // Lets the fragment transaction of a just-committed dialog run, so the lookup below can
        // find it.
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is present only when the terms have not been accepted yet.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
        if (dialog != null) click(dialog.requireView(), R.id.tv_agree)
    }

    /** The SMS login screen: phone number, get code (agreeing to the terms), the code the server sent. */
    private fun smsLogin(phone: String) {
        // The SMS login screen in full-screen form, started from the application and opened on the
        // next line.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Built from the intent the start call left on the application's shadow.
        val activity = opened(MeltaZaLoginSmsActivity::class.java)
        // The phone input and the code button live inside the hosted fragment's content.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // The number is typed without a country code, and the server's code is later looked up
        // under "86".
        content.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        // Asks for a code, which needs the terms accepted.
        click(content, R.id.btn_login_get_sms)
        // Accepting the terms lets the code request go on.
        agreeIfAsked(activity)
        // The verify view is added only after the server has issued a code, so the test polls the
        // whole window for it.
        waitFor("the verify step") { find(activity.window.decorView, AccountVerifyCodeView::class.java) != null }
        // The code is read back from the route that issued it, using the same country code and
        // number as the request.
        val code = AccountRoutes.issuedCode("86", phone)
        // No further tap follows: the test expects the code entered here to be enough for the
        // login to go on.
        find(activity.window.decorView, AccountVerifyCodeView::class.java)!!.editText.setText(code)
        // Event 0 is posted once the login has been handled to its end.
        waitFor("the login") { 0 in events.ids }
    }

    @Test
    fun smsLoginScreenSendsACodeAndLogsInWithIt() {
        // A number with no account yet: the SMS login signs in an account for it.
        smsLogin("13800000139")
        // The user record holds the number as typed, without the country code.
        assertEquals("13800000139", MeltaZa.getUserBean(false)!!.phone)
    }

    /**
     * The NATIVE graphics mode makes the window render real pixels for the screenshot below.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun smsLoginScreenNamesTheAppsAgreements() {
        // the terms line and the policy dialog name the app's agreements
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The screen is opened before any code is asked for, so the policy dialog has not been
        // seen yet.
        val activity = opened(MeltaZaLoginSmsActivity::class.java)
        // Hands the decor view and a PNG path under target/screens to saveScreen. No assertion
        // below reads that file.
        com.renvozo.dalvovia.saveScreen(activity.window.decorView, java.io.File("target/screens/MeltaZaLoginSmsActivity.png"))
        // The two agreement names, read from the app's string resources.
        val names = listOf(activity.getString(R.string.meltaza_user_agreement), activity.getString(R.string.meltaza_privacy_policy))
        // The terms line under the login form.
        val line = activity.findViewById<TextView>(R.id.tv_login_agreement).text.toString()
        // The line is passed as the assertion message, so a failure shows its actual text.
        assertTrue(line, names.all { it in line })
        // The code request below is what opens the policy dialog.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // Any number works here: the test stops at the dialog, before a code is issued.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000160")
        click(content, R.id.btn_login_get_sms)
        // A non-null cast: with the terms unaccepted, the code request must have shown the dialog.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment
        // The dialog's body text.
        val text = dialog.requireView().findViewById<TextView>(R.id.tv_content).text.toString()
        // The dialog must name both agreements, like the terms line does.
        assertTrue(text, names.all { it in text })
    }

    @Test
    fun qrCodeLoginOfAnotherDeviceIsConfirmedByTheSignedInAccount() {
        // another device shows a login QR code; the signed-in app opens it (scan), then confirms
        smsLogin("13800000149")
        // The QR record of the other device. Its return value is the data the scanning app
        // receives.
        val qr = AccountRoutes.newQrCode("Desktop")
        // The scan result is passed in the data extra, as the scan would deliver it.
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountQrCodeAuthLoginActivity::class.java).putExtra("data", qr)
        // Built directly: no app screen starts it in this test.
        val activity = Robolectric.buildActivity(AccountQrCodeAuthLoginActivity::class.java, intent).setup().get()
        // The confirm button stays hidden until the scan request to the server has returned.
        val confirm = activity.findViewById<View>(R.id.btn_auth_login)
        // Polling the visibility waits for the server's answer to the scan.
        waitFor("the scan") { confirm.visibility == View.VISIBLE }
        // Confirms the login on the other device.
        click(activity.window.decorView, R.id.btn_auth_login)
        // The confirm may ask for the terms first.
        agreeIfAsked(activity)
        // The screen finishes once the server has taken the confirmation.
        waitFor("the confirm") { activity.isFinishing }
        // The server records which uid confirmed the QR record, and it must be the signed-in
        // account's.
        assertEquals(MeltaZa.getUid(), AccountRoutes.qrConfirmedBy(qr).toString())
    }

    @Test
    fun recentAccountLogsInAgainWithItsDevicePassword() {
        // an account that logged in on this device and out again; the config refresh (start,
        // language change) checks its device password, and the login then opens on the recent list
        smsLogin("13800000144")
        // The uid is read before the logout inside the helper, while the account is still signed
        // in.
        recentLoginAfterLogout(MeltaZa.getUid())
    }

    @Test
    fun recentLoginOffersTheNewestAccount() {
        // account A logs in and out, then account B; the recent list offers B
        smsLogin("13800000441")
        // Signs account A out before B signs in.
        MeltaZa.logout()
        // Event 13 marks the logout as handled.
        waitFor("the logout") { 13 in events.ids }
        // Cleared so that A's event 0 cannot satisfy the wait for B's login.
        events.ids.clear()
        // Discards the login screen that the logout reopened, so the next read returns what
        // smsLogin starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // Account B signs in on the same device.
        smsLogin("13800000442")
        // The recent list must hold B's entry alone, and tapping it must sign B in.
        recentLoginAfterLogout(MeltaZa.getUid())
    }

    /**
     * Signs the account out, refreshes the configuration, and signs it back in from the recent
     * list. uid is the account the recent login must restore.
     */
    private fun recentLoginAfterLogout(uid: String?) {
        // The account has signed in on this device before, which is what puts it on the recent
        // list.
        MeltaZa.logout()
        // the app's listener posts 13 once it has opened the login screen again; taken off here
        waitFor("the logout") { 13 in events.ids }
        // Clears the logout's events, so that the wait for 0 below sees only the recent login.
        events.ids.clear()
        // Discards the login screen that the logout reopened, so that opened below reads the
        // screen requested next.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        MeltaZaConfigurationUtil.appLanguage = ""
        // The refresh is what checks the device password. The wait below polls until silent login
        // is allowed.
        MeltaZaConfigurationUtil.refreshConfiguration(RuntimeEnvironment.getApplication())
        // Silent login is allowed only after that check has passed, so the recent list can sign in
        // without a password.
        waitFor("the device password check") { AccountConfig.isSilentLoginAllowed() }
        // The full-screen login opens on the recent list once a recent account qualifies, as
        // opened checks.
        AccountHelper.showLoginScreen(UI.FULL_SCREEN)
        // Fails if the router picked another login screen.
        val activity = opened(MeltaZaLoginRecentActivity::class.java)
        // The list of recent accounts.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows appear once the adapter has bound its data.
        waitFor("the recent account") { list.childCount > 0 }
        // Exactly one recent account is offered. In the two-account test this means B replaced A
        // on the list.
        assertEquals(1, list.adapter!!.itemCount)
        // Tapping the row starts that account's login.
        assertTrue(list.getChildAt(0).performClick())
        // The recent login can ask for the terms as well.
        agreeIfAsked(activity)
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // The account signed in again is the one that logged out.
        assertEquals(uid, MeltaZa.getUid())
    }

    @Test
    fun phoneChangeNoticeOfAnAccountPageKeepsTheRecentLogin() {
        // the account H5 page tells the app that the phone was changed; the recent entry keeps its device password
        smsLogin("13800000152")
        // Discards the intents of the login, so the web view's intent is the next one read.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // The account web view of the signed-in account.
        MeltaZa.openAccountWebView(RuntimeEnvironment.getApplication())
        // The hosted web fragment is found by the tag the SDK gives it.
        val page = opened(MeltaZaWebViewActivity::class.java).supportFragmentManager
            .findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // a file page of the account SDK reads no other origin
        assertFalse(page.webView.settings.allowUniversalAccessFromFileURLs)
        // The notice's data is JSON, percent-encoded so it fits as a query parameter.
        val data = Uri.encode("{\"phone_cc\":86,\"phone\":\"13800000252\"}")
        // handleProtocolUrl returns true when the command was taken.
        assertTrue(page.handleProtocolUrl("mtcommand://accountNotice?code=2001&data=$data"))
        // The user record now holds the new number 13800000252 and no longer the 13800000152 used
        // to sign in.
        assertEquals("13800000252", MeltaZa.getUserBean(false)!!.phone)
        // The recent login must still work after the change, so the stored device password has to
        // have been kept.
        recentLoginAfterLogout(MeltaZa.getUid())
    }

    @Test
    fun accountWebViewWithAnAddressOpensThatPageOfTheAppsClient() {
        // the page path handed to the account web view is the page it opens, for the app's client id
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // Only the page path is passed. The SDK supplies the rest of the address.
        MeltaZa.openAccountWebViewWithUrl(RuntimeEnvironment.getApplication(), "/index.html#/client/dispatch?action=security")
        // The web view is started from the application.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The account web view screen hosts the page.
        assertEquals(MeltaZaWebViewActivity::class.java.name, intent.component!!.className)
        // The start parameters travel as a MeltaZaExtra parcel, keyed by its simple class name.
        val extra = intent.getParcelableExtra<MeltaZaExtra>(MeltaZaExtra::class.java.simpleName)!!
        // The URL is the path appended to a base, so only its end is compared.
        assertTrue(extra.url, extra.url.endsWith("/index.html#/client/dispatch?action=security"))
        // The page is opened for the app's own client id.
        assertEquals(MeltaZa.getClientId(), extra.clientId)
    }

    @Test
    fun changePhoneCommandOfAnAccountPageOpensTheVerifyStepThenTheChange() {
        // the account page's accountOpenChangePhone: the bind screen verifies the bound phone, then changes it
        smsLogin("13800000352")
        // Discards the login's intents, so the web view's intent is read next.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // Opens the account page that the command comes from.
        MeltaZa.openAccountWebView(RuntimeEnvironment.getApplication())
        // The web view activity hosts the page and starts the bind screen for a result.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, looked up by its tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The command from the account page, handed straight to its URL handler.
        assertTrue(page.handleProtocolUrl("mtcommand://accountOpenChangePhone?from=security"))
        // Holds the last intent seen across polls, since each read consumes it.
        var next: Intent? = null
        waitFor("the bind screen") {
            // Screens started for a result are read from the host activity's shadow. A null read
            // keeps the earlier value.
            next = shadowOf(host).nextStartedActivityForResult?.intent ?: next
            // The wait ends once the started screen is the bind screen.
            next?.component?.className == MeltaZaBindActivity::class.java.name
        }
        // The bind screen carries its follow-up screen as an Intent extra named next_intent.
        val change = next!!.getParcelableExtra<Intent>("next_intent")!!
        // The follow-up is again the bind screen: the first one verifies the bound phone, and the
        // second one changes it.
        assertEquals(MeltaZaBindActivity::class.java.name, change.component!!.className)
    }

    @Test
    fun switchAccountListSignsInAnotherAccountOfThisDevice() {
        // two accounts signed in on this device; the switch list signs in the other one by its device password
        smsLogin("13800000153")
        // The uid of the first account, recorded before it signs out.
        val first = MeltaZa.getUid()
        // Signs the first account out.
        MeltaZa.logout()
        // Event 13 marks the logout as handled.
        waitFor("the logout") { 13 in events.ids }
        // Cleared so the first login's event 0 does not satisfy the second login's wait.
        events.ids.clear()
        // Discards the login screen the logout reopened.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // A second account signs in on this device.
        smsLogin("13800000253")
        // The two numbers belong to different accounts.
        assertTrue(first != MeltaZa.getUid())
        // Discards intents from the second login, so opened reads the switch screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // Cleared so the wait below sees only events from the switch.
        events.ids.clear()
        // The switch-account list, started from the application.
        MeltaZa.openSwitchAccount(RuntimeEnvironment.getApplication())
        // Fails if the call opened any other screen.
        val activity = opened(SwitchAccountActivity::class.java)
        // The list of this device's accounts.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Both accounts appear once the adapter has bound.
        waitFor("the accounts") { list.childCount == 2 }
        // The row whose current-account mark is not visible belongs to the other account. single
        // fails if both rows, or neither, show the mark.
        val other = (0 until 2).map { list.getChildAt(it) }
            .single { it.findViewById<View>(R.id.iv_current_account).visibility != View.VISIBLE }
        // The row's content view is the part that takes the tap.
        assertTrue(other.findViewById<View>(R.id.cly_content).performClick())
        // The switch login may ask for the terms.
        agreeIfAsked(activity)
        // a login that replaces a signed-in account is a switch: the app's listener posts 6 once it is handled
        waitFor("the switch") { 6 in events.ids }
        // The first account is signed in again.
        assertEquals(first, MeltaZa.getUid())
    }

    @Test
    fun passwordLoginOpensFromTheSmsScreenAndLogsIn() {
        // the SMS screen's "password" link, then phone and password of an account the server holds
        val uid = AccountRoutes.addAccount("86", "13800000140", "pass140word")
        // The password link sits on the SMS screen, so the test starts there.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Built from the intent the start left on the application.
        val sms = opened(MeltaZaLoginSmsActivity::class.java)
        // The link opens the phone-and-password screen.
        click(sms.findViewById(R.id.fragment_content), R.id.tv_login_by_password)
        // Fails if the link opened another screen.
        val activity = opened(MeltaZaLoginPhoneActivity::class.java)
        // The account's number, typed without a country code.
        activity.findViewById<EditText>(R.id.et_login_phone_num).setText("13800000140")
        // The password the account was created with.
        activity.findViewById<EditText>(R.id.et_login_phone_password).setText("pass140word")
        // Sends the login.
        click(activity.window.decorView, R.id.btn_login)
        // Accepts the terms if the login asked for them.
        agreeIfAsked(activity)
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // The signed-in uid is the id of the account that AccountRoutes created.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }

    @Test
    fun emailLoginScreenLogsInWithEmailAndPassword() {
        // the email screen as the platform list opens it, with an account the server holds
        val uid = AccountRoutes.addEmailAccount("user41@example.com", "pass41word")
        // Starts the email screen the way the login router does.
        MeltaZaLoginRouter.startEmailLogin(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if the router opened another screen.
        val activity = opened(MeltaZaLoginEmailActivity::class.java)
        // The address of the account just added.
        activity.findViewById<EditText>(R.id.et_login_email).setText("user41@example.com")
        // Its password.
        activity.findViewById<EditText>(R.id.et_login_email_password).setText("pass41word")
        // Sends the login.
        click(activity.window.decorView, R.id.btn_login_email)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // The account signed in is the one the server holds under that address.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }

    @Test
    fun emailRegistrationVerifiesTheAddressThenLogsIn() {
        // the email screen's register button; password check, the captcha page's answer, the
        // server asks to verify the address, the code sent there creates the account
        MeltaZaLoginRouter.startEmailLogin(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The email login screen, which offers registration.
        val email = opened(MeltaZaLoginEmailActivity::class.java)
        // The register button opens the email registration screen.
        click(email.window.decorView, R.id.btn_register)
        // Fails if another screen opened.
        val activity = opened(MeltaZaRegisterEmailActivity::class.java)
        // An address with no account yet.
        activity.findViewById<EditText>(R.id.et_register_email).setText("new43@example.com")
        // The new account's password.
        activity.findViewById<EditText>(R.id.et_register_email_password).setText("pass43word")
        // Submits the registration, which leads to the captcha page.
        click(activity.window.decorView, R.id.btn_register_email)
        // Holds the captcha page's intent across polls, since each read consumes it.
        var captcha: Intent? = null
        // The captcha page is a web view started for a result from the registration screen.
        waitFor("the captcha page") {
            // A null read leaves the earlier value in place.
            shadowOf(activity).nextStartedActivityForResult?.also { captcha = it.intent }
            // Polling ends when the started screen is the web view.
            captcha?.component?.className == MeltaZaWebViewActivity::class.java.name
        }
        // Returns RESULT_OK with a ResultToken extra, as the captcha page would on success, so the
        // registration goes on to the server.
        shadowOf(activity).receiveResult(captcha, Activity.RESULT_OK, Intent().putExtra("ResultToken", "signed"))
        // The server then asks to verify the address, which shows as a MessageDialog.
        waitFor("the verify-email dialog") { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        // Confirming the dialog starts the email verify screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick())
        // Holds the verify screen's intent across polls.
        var next: Intent? = null
        // The verify screen is started from the registration screen.
        waitFor("the verify step") {
            // A null read keeps the earlier intent.
            next = shadowOf(activity).nextStartedActivity ?: next
            // Polling ends on the email verify screen.
            next?.component?.className == MeltaZaVerifyEmailActivity::class.java.name
        }
        // Built by hand from the intent read off the registration screen.
        val verify = Robolectric.buildActivity(MeltaZaVerifyEmailActivity::class.java, next).setup().get()
        // The code the server issued under the key "email" for the address, typed into the verify
        // view.
        verify.findViewById<AccountVerifyCodeView>(R.id.account_verify_code_view).editText
            .setText(AccountRoutes.issuedCode("email", "new43@example.com"))
        // The account that the code created signs in.
        waitFor("the login") { 0 in events.ids }
        // the account that the server created is the one signed in
        assertEquals("new43@example.com", MeltaZa.getUserBean(false)!!.email)
    }

    @Test
    fun phoneRegistrationSendsACodeAndCreatesTheAccount() {
        // phone and password, the server's password check, the SMS code the verify screen takes
        MeltaZaRegisterPhoneActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if the start call opened another screen.
        val activity = opened(MeltaZaRegisterPhoneActivity::class.java)
        // A number with no account yet.
        activity.findViewById<EditText>(R.id.et_register_phone_num).setText("13800000142")
        // The new account's password, which the server checks.
        activity.findViewById<EditText>(R.id.et_register_password).setText("pass142word")
        // Sends the registration.
        click(activity.window.decorView, R.id.btn_register)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // Holds the verify screen's intent across polls.
        var next: Intent? = null
        // The verify screen appears after the server's password check and code request.
        waitFor("the verify step") {
            // A null read keeps the earlier intent.
            next = shadowOf(activity).nextStartedActivity ?: next
            // Polling ends on the phone verify screen.
            next?.component?.className == MeltaZaVerifyPhoneActivity::class.java.name
        }
        // Built by hand from the recorded intent.
        val verify = Robolectric.buildActivity(MeltaZaVerifyPhoneActivity::class.java, next).setup().get()
        // The code input can be added after setup, so it is polled for.
        waitFor("the code input") { find(verify.window.decorView, AccountVerifyCodeView::class.java) != null }
        // Types the code the server issued for this number.
        find(verify.window.decorView, AccountVerifyCodeView::class.java)!!.editText
            .setText(AccountRoutes.issuedCode("86", "13800000142"))
        // The new account signs in.
        waitFor("the login") { 0 in events.ids }
        // The new account's phone is the registered number.
        assertEquals("13800000142", MeltaZa.getUserBean(false)!!.phone)
    }

    @Test
    fun bindPhoneScreenBindsTheNumberToTheSignedInAccount() {
        // an account without a phone is asked to bind one (as the web login's permission request does)
        val email = emailLogin("user51@example.com", "pass51word")
        // The email screen serves as the host activity. The same arguments open the one-key page
        // in AccountQuickBindTest, which sets a carrier SIM.
        MeltaZa.startBindWithOptions(email, BindUIMode.CANCEL_AND_BIND, true, false)
        // Without a carrier SIM, the call opens the SMS bind screen.
        val activity = opened(MeltaZaBindActivity::class.java)
        // The phone input lives in the hosted fragment's content.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // The number to bind, which no account holds yet.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000151")
        // Asks for a code, which needs the terms accepted.
        click(content, R.id.btn_login_get_sms)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // The code input appears once the server has issued a code.
        waitFor("the verify step") { find(activity.window.decorView, AccountVerifyCodeView::class.java) != null }
        // The code issued for that number.
        val code = AccountRoutes.issuedCode("86", "13800000151")
        // Entering the code sends the bind.
        find(activity.window.decorView, AccountVerifyCodeView::class.java)!!.editText.setText(code)
        // the server bound the number to the signed-in uid: the screen closes with the bind result
        waitFor("the bind result") { activity.isFinishing }
        // RESULT_OK is the bind result that the host screen gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // the user record that the bind rewrote is the one the app reads
        assertEquals("13800000151", MeltaZa.getUserBean(false)!!.phone)
    }
    @Test
    fun helpCentreOpensTheFaqAndTheLoginMethodQuery() {
        // the help centre as the login screens open it; an FAQ row, then the login-method query
        MeltaZaHelpCenterActivity.start(RuntimeEnvironment.getApplication(), 1)
        // Fails if another screen opened.
        val help = opened(MeltaZaHelpCenterActivity::class.java)
        // The FAQ list of the help centre.
        val faq = help.findViewById<RecyclerView>(R.id.rv_faq)
        // The text of the row to tap.
        val noCode = help.getString(R.string.account_sdk_no_mobile_phone_verification_code_received)
        // Finds the single FAQ row whose question is that text and taps it. single fails if no row
        // matches, or several do.
        assertTrue((0 until faq.childCount).map { faq.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_question).text == noCode }.performClick())
        // The FAQ screen opens from the tap, and its answer list holds four items.
        val answers = opened(MeltaZaFAQActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // Four answers for that question.
        assertEquals(4, answers.adapter!!.itemCount)
        // The list of quick tools.
        val tools = help.findViewById<RecyclerView>(R.id.rv_quick_tools)
        // The first tool's label takes the tap that opens the login-method query.
        assertTrue(tools.getChildAt(0).findViewById<View>(R.id.tv_question).performClick())
        // the account's id, then its phone and the code sent to it; the server lists the account's login methods
        val uid = AccountRoutes.addAccount("86", "13800000155", "pass155word")
        // The query screen was started by the tool tap. The account added just before it only has
        // to exist when the query is sent.
        val query = opened(MeltaZaLoginMethodActivity::class.java)
        // The query is by account id.
        query.findViewById<EditText>(R.id.et_query_id).setText(uid.toString())
        // Sends the query, which asks for the account's phone next.
        click(query.window.decorView, R.id.btn_query)
        // The phone input screen opened by the query.
        val phone = opened(MeltaZaInputPhoneActivity::class.java)
        // The phone of the queried account.
        phone.findViewById<EditText>(R.id.et_phone).setText("13800000155")
        // Moves on to the code sent to that phone.
        click(phone.window.decorView, R.id.btn_next)
        // The helper enters the code and returns the result screen, whose content list holds the
        // methods.
        val methods = verifiedQueryResult("13800000155").findViewById<android.widget.ListView>(R.id.content_list).adapter
        // The single login method is the masked phone: 13800000155 shows as 138****0155.
        assertEquals(listOf("phone: 138****0155"), (0 until methods.count).map { methods.getItem(it) })
    }

    @Test
    fun forgetPasswordOfTheHelpCentreOpensTheAppealPageForThePhone() {
        // the help centre as the SMS screen's help opens it (with the phone typed there); its
        // "forget password" opens the account appeal page for that phone
        MeltaZaHelpCenterActivity.startWithPhone(RuntimeEnvironment.getApplication(), 2, "86", "13800000455")
        // Fails if another screen opened.
        val help = opened(MeltaZaHelpCenterActivity::class.java)
        // The FAQ list, whose rows include the forget-password entry.
        val faq = help.findViewById<RecyclerView>(R.id.rv_faq)
        // The text of the row to tap.
        val forget = help.getString(R.string.meltaza_login_forget_password)
        // Taps the single row whose question is the forget-password text.
        assertTrue((0 until faq.childCount).map { faq.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_question).text == forget }.performClick())
        // The tap opens the account web view, and its hosted fragment is found by tag.
        val page = opened(MeltaZaWebViewActivity::class.java).supportFragmentManager
            .findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The page's URL is loaded after setup, so the test waits until the shadow records one.
        waitFor("the page") { shadowOf(page.webView).lastLoadedUrl != null }
        // The last URL the shadow web view loaded.
        val url = shadowOf(page.webView).lastLoadedUrl
        // The URL must name the appeal action and end with the phone and its country code as
        // passed to the help centre.
        assertTrue(url, url.contains("action=account_appeal") && url.endsWith("&appeal_by=1&phone=13800000455&phone_cc=86"))
    }

    @Test
    fun bindMethodQueryOfAnAccountInUseOpensItsAppealPage() {
        // the help centre's bind-method query for an account that exists and is not logged
        // off: after the phone's code, the account appeal page for that account id opens
        val uid = AccountRoutes.addAccount("86", "13800000555", "pass555word")
        // The help centre, opened as in the login-method test.
        MeltaZaHelpCenterActivity.start(RuntimeEnvironment.getApplication(), 1)
        // Fails if another screen opened.
        val help = opened(MeltaZaHelpCenterActivity::class.java)
        // The list of quick tools.
        val tools = help.findViewById<RecyclerView>(R.id.rv_quick_tools)
        // The label of the bind-method query.
        val bindQuery = help.getString(R.string.meltaza_query_bind_method)
        // Taps the single tool whose label is that text.
        assertTrue((0 until tools.childCount).map { tools.getChildAt(it).findViewById<TextView>(R.id.tv_question) }
            .single { it.text == bindQuery }.performClick())
        // The query screen opened by the tool.
        val query = opened(MeltaZaLoginMethodActivity::class.java)
        // Queries the account just added, by its id.
        query.findViewById<EditText>(R.id.et_query_id).setText(uid.toString())
        // Sends the query, which asks for the phone next.
        click(query.window.decorView, R.id.btn_query)
        // The phone input screen.
        val phone = opened(MeltaZaInputPhoneActivity::class.java)
        // The phone bound to the queried account.
        phone.findViewById<EditText>(R.id.et_phone).setText("13800000555")
        // Moves on to the code for that phone.
        click(phone.window.decorView, R.id.btn_next)
        // Holds intents across polls and across the two waits below.
        var next: Intent? = null
        // The verify screen is read from the application's shadow.
        waitFor("the verify step") {
            // A null read keeps the earlier intent.
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: next
            // Polling ends on the phone verify screen.
            next?.component?.className == MeltaZaVerifyPhoneActivity::class.java.name
        }
        // Built by hand from the recorded intent.
        val verify = Robolectric.buildActivity(MeltaZaVerifyPhoneActivity::class.java, next).setup().get()
        // The code input may appear after setup.
        waitFor("the code input") { find(verify.window.decorView, AccountVerifyCodeView::class.java) != null }
        // Types the code the server issued for the account's phone.
        find(verify.window.decorView, AccountVerifyCodeView::class.java)!!.editText.setText(AccountRoutes.issuedCode("86", "13800000555"))
        // For an account that exists and is not logged off, the verify screen opens the appeal
        // page next.
        waitFor("the appeal page") {
            // The appeal page is started from the verify screen.
            next = shadowOf(verify).nextStartedActivity ?: next
            // Polling ends on MeltaZaWebViewAdjustActivity.
            next?.component?.className == MeltaZaWebViewAdjustActivity::class.java.name
        }
        // The appeal page is built by hand, and its web fragment is found by tag.
        val page = Robolectric.buildActivity(MeltaZaWebViewAdjustActivity::class.java, next).setup().get()
            .supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // Waits until the page has loaded a URL.
        waitFor("the page") { shadowOf(page.webView).lastLoadedUrl != null }
        // The URL the page loaded.
        val url = shadowOf(page.webView).lastLoadedUrl
        // The URL ends with the appeal action and the queried account's id.
        assertTrue(url, url.endsWith("/index.html#/client/dispatch?action=account_appeal&appeal_by=1&appeal_scene=16&uid=$uid"))
    }

    /** The verify screen that a help-centre query opened: the code sent to the phone, then the query's result screen. */
    private fun verifiedQueryResult(phone: String): MeltaZaQueryResultActivity {
        // Holds intents across polls, for both waits.
        var next: Intent? = null
        // The verify screen that the query started.
        waitFor("the verify step") {
            // Read from the application's shadow, keeping the earlier intent on a null read.
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: next
            // Polling ends on the phone verify screen.
            next?.component?.className == MeltaZaVerifyPhoneActivity::class.java.name
        }
        // Built by hand from the intent.
        val verify = Robolectric.buildActivity(MeltaZaVerifyPhoneActivity::class.java, next).setup().get()
        // The code input may appear after setup.
        waitFor("the code input") { find(verify.window.decorView, AccountVerifyCodeView::class.java) != null }
        // The code the server issued for this phone, under country code 86.
        find(verify.window.decorView, AccountVerifyCodeView::class.java)!!.editText.setText(AccountRoutes.issuedCode("86", phone))
        // Once the code is accepted, the query's result screen is started.
        waitFor("the result") {
            // Also read from the application's shadow.
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: next
            // Polling ends on the result screen.
            next?.component?.className == MeltaZaQueryResultActivity::class.java.name
        }
        // Returns the live result screen, whose views the callers read.
        return Robolectric.buildActivity(MeltaZaQueryResultActivity::class.java, next).setup().get()
    }

    @Test
    fun logOffResultQueryShowsTheLogOffStateOfThePhonesAccount() {
        // the help centre's log-off result query by phone; the server answers the account's log-off state
        val uid = AccountRoutes.addAccount("86", "13800000255", "pass255word")
        // With false, the server's answer for the account is the "under review" text checked
        // below.
        AccountRoutes.logOff(uid, false)
        // Opens the log-off result query directly, not through the help centre.
        MeltaZaLogoffResultActivity.start(RuntimeEnvironment.getApplication())
        // Fails if another screen opened.
        val query = opened(MeltaZaLogoffResultActivity::class.java)
        // The query is by phone here.
        query.findViewById<EditText>(R.id.et_phone_number).setText("13800000255")
        // Sends the query, which leads to the code for that phone.
        click(query.window.decorView, R.id.btn_query)
        // The message is the account id followed by its state: for id 42 it would read "42 log-off
        // under review".
        assertEquals("$uid log-off under review", verifiedQueryResult("13800000255").findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun logOffResultQueryByAccountIdFromTheHelpCentreShowsThatAccountLoggedOff() {
        // the help centre's log-off result row; the query switched to the account id, then the
        // account's phone and its code; the server answers the named account's log-off state
        val uid = AccountRoutes.addAccount("86", "13800000355", "pass355word")
        // With true, the answer is the "logged off" text asserted below.
        AccountRoutes.logOff(uid, true)
        // The help centre, whose FAQ leads to the log-off result query.
        MeltaZaHelpCenterActivity.start(RuntimeEnvironment.getApplication(), 1)
        // Fails if another screen opened.
        val help = opened(MeltaZaHelpCenterActivity::class.java)
        // The FAQ list.
        val faq = help.findViewById<RecyclerView>(R.id.rv_faq)
        // The label of the log-off results row.
        val results = help.getString(R.string.account_sdk_query_logout_results)
        // Taps the single row with that question.
        assertTrue((0 until faq.childCount).map { faq.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_question).text == results }.performClick())
        // The query screen opened by the FAQ row.
        val query = opened(MeltaZaLogoffResultActivity::class.java)
        // Switches the query from phone number to account id.
        click(query.window.decorView, R.id.btn_switch)
        // an account id is not held to a phone number's length
        query.findViewById<EditText>(R.id.et_phone_number).setText("100000000001")
        // All twelve digits stay in the field after the switch.
        assertEquals("100000000001", query.findViewById<EditText>(R.id.et_phone_number).text.toString())
        // The real id to query replaces the test value.
        query.findViewById<EditText>(R.id.et_phone_number).setText(uid.toString())
        // Sends the query, which asks for the account's phone.
        click(query.window.decorView, R.id.btn_query)
        // The phone input screen.
        val phone = opened(MeltaZaInputPhoneActivity::class.java)
        // The phone bound to that account.
        phone.findViewById<EditText>(R.id.et_phone).setText("13800000355")
        // Moves on to the code for that phone.
        click(phone.window.decorView, R.id.btn_next)
        // The message names the queried account and its logged-off state.
        assertEquals("$uid logged off", verifiedQueryResult("13800000355").findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun countryCodeScreenHandsThePickedCodeToTheSmsScreen() {
        // the SMS screen's area code opens the country list; the picked row's code comes back to it
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The SMS screen whose area code is being changed.
        val sms = opened(MeltaZaLoginSmsActivity::class.java)
        // The area code view opens the country list.
        click(sms.findViewById(R.id.fragment_content), R.id.tv_login_areacode)
        // The list is started for a result from the SMS screen, so it is read from that screen's
        // shadow.
        val request = shadowOf(sms).nextStartedActivityForResult.intent
        // The country-code screen is the one requested.
        assertEquals(MeltaZaMobilePhoneCodeActivity::class.java.name, request.component!!.className)
        // Built by hand from the request intent.
        val codes = Robolectric.buildActivity(MeltaZaMobilePhoneCodeActivity::class.java, request).setup().get()
        // The finally block below resets the class-level selection even if an assertion fails.
        try {
            // Filters the list by "81".
            codes.findViewById<EditText>(R.id.edt_search_mobile_code).setText("81")
            // The country list.
            val list = codes.findViewById<RecyclerView>(R.id.recycler_view)
            // The filtered list settles at two rows.
            waitFor("the filtered list") { list.childCount == 2 }
            // Picks the row at index 1, whose code the SMS screen shows afterwards.
            assertTrue(list.getChildAt(1).performClick())
            // Picking a row finishes the country list.
            assertTrue(codes.isFinishing)
            // Hands the list's result code and intent back to the SMS screen, as the system would.
            shadowOf(sms).receiveResult(request, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
            // The SMS screen now shows the picked code, "+81".
            assertEquals("+81", sms.findViewById<TextView>(R.id.tv_login_areacode).text.toString())
        } finally {
            // The selection is kept on the class, so it is cleared here to keep later tests from
            // seeing it.
            MeltaZaMobilePhoneCodeActivity.selectedCode = null
        }
    }

    @Test
    fun restrictedAccountsSmsLoginOffersItsAppealPage() {
        // the server refuses a restricted account's login code (40719); the dialog's confirm
        // opens the account appeal page for the phone
        AccountRoutes.restrict(AccountRoutes.addAccount("86", "13800000655", "pass655word"))
        // The SMS screen of the restricted account's number.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if another screen opened.
        val activity = opened(MeltaZaLoginSmsActivity::class.java)
        // The fields live in the hosted fragment.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // The restricted account's number.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000655")
        // Asks for a login code, which the server refuses for this account.
        click(content, R.id.btn_login_get_sms)
        // Accepts the terms if asked, so the request reaches the server.
        agreeIfAsked(activity)
        // The refusal shows as a MessageDialog.
        waitFor("the appeal dialog") { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        // Its confirm opens the appeal page.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick())
        // The appeal page's web fragment, found by tag.
        val page = opened(MeltaZaWebViewActivity::class.java).supportFragmentManager
            .findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // Waits until the page has loaded a URL.
        waitFor("the page") { shadowOf(page.webView).lastLoadedUrl != null }
        // The URL the page loaded.
        val url = shadowOf(page.webView).lastLoadedUrl
        // Only a prefix is checked, because the URL goes on with an sid value that the test does
        // not fix.
        assertTrue(url, url.contains("/index.html#/client/dispatch?action=account_appeal&appeal_by=1&appeal_scene=13&phone=13800000655&phone_cc=86&sid="))
    }

    @Test
    fun smsLoginIsRefusedUntilThePolicyIsAgreed() {
        // the get-code button asks for the agreement first; cancelling it sends no code
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if another screen opened.
        val activity = opened(MeltaZaLoginSmsActivity::class.java)
        // The fields live in the hosted fragment.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // A number that would get a code if the request went through.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000160")
        // Asks for a code with the terms not yet accepted.
        click(content, R.id.btn_login_get_sms)
        // A non-null cast: the policy dialog must have been shown.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment
        // Cancels the dialog instead of agreeing.
        click(dialog.requireView(), R.id.tv_cancel)
        // The server issued no code for the number.
        assertEquals(null, AccountRoutes.issuedCode("86", "13800000160"))
        // No verify step was opened either.
        assertEquals(null, find(activity.window.decorView, AccountVerifyCodeView::class.java))
    }

    @Test
    fun forgetPasswordPageHandsItsLoginToTheApp() {
        // the account web page for a forgotten password; once it has signed the account in it
        // runs accountLoginConnect with the login, and the app takes it as a login
        val uid = AccountRoutes.addAccount("86", "13800000154", "old154word")
        // The SMS screen serves as the host activity for the page.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Opens the forgotten-password page for the account's number.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "13800000154")
        // The page's web fragment, found by tag.
        val page = opened(MeltaZaWebViewActivity::class.java).supportFragmentManager
            .findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // AccountRoutes builds the login that the page would hand over for this number,
        // percent-encoded for the query string.
        val data = Uri.encode(AccountRoutes.webLogin("86", "13800000154"))
        // The page's command, passed to the fragment's handler.
        assertTrue(page.handleProtocolUrl("mtcommand://accountLoginConnect?data=$data"))
        // The handover counts as a full login.
        waitFor("the login") { 0 in events.ids }
        // The signed-in uid is the id of the account the page signed in.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }
    /** A new account without a phone signs in on the email login screen; the screen it signed in on. */
    private fun emailLogin(address: String, password: String): MeltaZaLoginEmailActivity {
        // Adds an account that has an email address but no phone.
        AccountRoutes.addEmailAccount(address, password)
        // Starts the email screen the way the router does.
        MeltaZaLoginRouter.startEmailLogin(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if another screen opened.
        val email = opened(MeltaZaLoginEmailActivity::class.java)
        // The address of the new account.
        email.findViewById<EditText>(R.id.et_login_email).setText(address)
        // Its password.
        email.findViewById<EditText>(R.id.et_login_email_password).setText(password)
        // Sends the login.
        click(email.window.decorView, R.id.btn_login_email)
        // Accepts the terms if asked.
        agreeIfAsked(email)
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // Discards the intents started during the login, so the caller's next read returns what
        // its bind request starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // The caller passes this screen as the host activity of its bind request.
        return email
    }

    @Test
    fun bindPhoneDialogBindsTheNumberToTheSignedInAccount() {
        // the bind as a half-screen dialog (landscape hosts): phone input, then the code, in one dialog page
        val email = emailLogin("user251@example.com", "pass251word")
        // With false as the third argument, the same call that opens MeltaZaBindActivity in the
        // SMS bind test opens the dialog-styled bind activity.
        MeltaZa.startBindWithOptions(email, BindUIMode.CANCEL_AND_BIND, false, false)
        // Fails if another screen opened.
        val activity = opened(MeltaZaBindPhoneDialogActivity::class.java)
        // Phone input and code share the hosted fragment content.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // The number to bind.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000251")
        // Asks for a code.
        click(content, R.id.btn_login_get_sms)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // The code input appears in the same dialog page.
        waitFor("the verify step") { find(activity.window.decorView, AccountVerifyCodeView::class.java) != null }
        // Types the code the server issued for that number.
        find(activity.window.decorView, AccountVerifyCodeView::class.java)!!.editText
            .setText(AccountRoutes.issuedCode("86", "13800000251"))
        // The dialog activity finishes once the bind has been handled.
        waitFor("the bind result") { activity.isFinishing }
        // The user record carries the bound number.
        assertEquals("13800000251", MeltaZa.getUserBean(false)!!.phone)
    }

    @Test
    fun adSceneLoginSignsInOnItsHalfScreenSmsPage() {
        // an ad scene's login (its popup image loaded) on a device without a recent account or carrier number
        AccountConfig.setSilentLogin(false)
        // The ad image is written to the app's cache directory, and its path is handed to the ad
        // login.
        val image = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "ad147.png")
        // use closes the stream after the write.
        image.outputStream().use {
            // A 30 by 20 bitmap saved as PNG at quality 100.
            android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // Starts the ad login with the local image path.
        MeltaZa.startAdLogin(RuntimeEnvironment.getApplication(), AdLoginSession.AdLoginSessionBuilder(image.path))
        // Fails if another screen opened.
        val activity = opened(MeltaZaAdLoginScreenActivity::class.java)
        // The ad screen has its own phone field.
        activity.findViewById<EditText>(R.id.et_login_phone).setText("13800000147")
        // Asks for a code.
        click(activity.window.decorView, R.id.btn_login_get_sms)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // The code field appears within the same screen once a code has been issued.
        waitFor("the verify step") { activity.findViewById<EditText>(R.id.et_input_code) != null }
        // Types the code the server issued for that number.
        activity.findViewById<EditText>(R.id.et_input_code).setText(AccountRoutes.issuedCode("86", "13800000147"))
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // The new account's phone is the number typed.
        assertEquals("13800000147", MeltaZa.getUserBean(false)!!.phone)
    }
    @Test
    fun adSceneLoginWithASiblingAppsAccountSignsInOnItsSsoPage() {
        // a sibling app's login on the device puts the ad scene on its SSO page (0)
        val app = RuntimeEnvironment.getApplication()
        // The account that the sibling app is signed in as.
        val uid = AccountRoutes.addAccount("86", "13800000247", "pw247")
        // The server issues the sibling app's login for that number, and its token is returned.
        val token = AccountRoutes.siblingLogin("com.renvozo.sibling", "1089867602", "86", "13800000247")
        // The sibling app's account as the platform AccountManager holds it, with its type.
        val account = android.accounts.Account("sibling", "com.renvozo.sibling")
        // Added through the shadow, so no authenticator needs to be installed.
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(account, "com.renvozo.sibling")
        // The password carries JSON with the sibling's client id and token, which the SSO lookup
        // reads.
        android.accounts.AccountManager.get(app).setPassword(account, "{\"client_id\":\"1089867602\",\"access_token\":\"$token\"}")
        // The finally block below clears the static SSO data even when the test fails.
        try {
            // Starts reading the sibling's login from the account store.
            MeltaZaLoginSsoUtil.requestSsoLoginData(app)
            // The read finishes in the background, so currentBean is polled.
            waitFor("the sibling's account") { MeltaZaLoginSsoUtil.currentBean != null }
            // The value that start returns forms the base of the ad image's URL.
            MeltaZa.startAdLogin(app, AdLoginSession.AdLoginSessionBuilder("${LocalServer.start()}/img/ad247.png"))
            // Fails if another screen opened.
            val activity = opened(MeltaZaAdLoginScreenActivity::class.java)
            // Lets the setup's fragment transactions run.
            shadowOf(Looper.getMainLooper()).idle()
            // single fails unless exactly one SSO page fragment is attached.
            val page = activity.supportFragmentManager.fragments.single { it is AdSsoLoginFragment }
            // The page argument is 0, the SSO page.
            assertEquals(0, page.requireArguments().getInt("page"))
            // Signs in with the sibling's account.
            click(page.requireView(), R.id.btn_login)
            // Accepts the terms if asked.
            agreeIfAsked(activity)
            // Waits for the login-complete event.
            waitFor("the login") { 0 in events.ids }
            // The signed-in uid is the sibling account's.
            assertEquals(uid.toString(), MeltaZa.getUid())
        } finally {
            MeltaZaLoginSsoUtil.setBeans(null) // kept statically; later logins would route to SSO
        }
    }
    @Test
    fun unbindCommandOfAnAccountPageVerifiesTheBoundPhoneThenUnbindsIt() {
        // the account page's accountUnBindingPhone: the bind screen in unbind mode takes a code
        // sent to the bound phone, the server drops the phone, and the page gets the unbind script
        smsLogin("13800000452")
        // Discards the login's intents, so the web view's intent is read next.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { }
        // Opens the account page that the command comes from.
        MeltaZa.openAccountWebView(RuntimeEnvironment.getApplication())
        // The host activity, which starts the bind screen for a result.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, found by tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The unbind command with its handler number.
        assertTrue(page.handleProtocolUrl("mtcommand://accountUnBindingPhone?handler=5"))
        // Holds the bind screen's intent across polls.
        var next: Intent? = null
        // The bind screen is started for a result from the host.
        waitFor("the bind screen") {
            // A null read keeps the earlier intent.
            next = shadowOf(host).nextStartedActivityForResult?.intent ?: next
            // Polling ends on the bind screen.
            next?.component?.className == MeltaZaBindActivity::class.java.name
        }
        // Built by hand from the recorded intent.
        val activity = Robolectric.buildActivity(MeltaZaBindActivity::class.java, next).setup().get()
        // The phone field lives in the hosted fragment.
        val content = activity.findViewById<View>(R.id.fragment_content)
        // The number that is currently bound.
        content.findViewById<EditText>(R.id.et_login_phone).setText("13800000452")
        // Asks for a code for the bound phone.
        click(content, R.id.btn_login_get_sms)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // The code input appears once the code has been issued.
        waitFor("the verify step") { find(activity.window.decorView, AccountVerifyCodeView::class.java) != null }
        // Types the issued code.
        find(activity.window.decorView, AccountVerifyCodeView::class.java)!!.editText
            .setText(AccountRoutes.issuedCode("86", "13800000452"))
        // The screen finishes once the server has dropped the phone.
        waitFor("the unbind result") { activity.isFinishing }
        // The unbind ended in RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries a js_script extra for the page, mentioning is_unbind.
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("js_script")!!.contains("is_unbind"))
        // The account no longer has a phone.
        assertTrue(MeltaZa.getUserBean(false)!!.phone.isNullOrEmpty())
    }
    @Test
    fun loginThatNeedsTheUsersAuthorizationGoesOnOnceAgreed() {
        // the server asks for the login authorization (45224); the prompt's agree logs in again with it
        val uid = AccountRoutes.addAccount("86", "13800000148", "pass148word")
        // Makes the server demand authorization for this account's login.
        AccountRoutes.requireAuthorization(uid)
        // The password login screen.
        MeltaZaLoginPhoneActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // Fails if another screen opened.
        val activity = opened(MeltaZaLoginPhoneActivity::class.java)
        // The account's number.
        activity.findViewById<EditText>(R.id.et_login_phone_num).setText("13800000148")
        // Its password.
        activity.findViewById<EditText>(R.id.et_login_phone_password).setText("pass148word")
        // Sends the login.
        click(activity.window.decorView, R.id.btn_login)
        // Accepts the terms if asked.
        agreeIfAsked(activity)
        // Holds the prompt across polls.
        var prompt: DialogFragment? = null
        // The prompt is a dialog fragment with its own tag.
        waitFor("the authorization prompt") {
            // Polling ends once the prompt's view has been created.
            prompt = activity.supportFragmentManager.findFragmentByTag("LoginAuthenticatorDialogFragment") as DialogFragment?
            prompt?.view != null
        }
        // Before the prompt is agreed to, no login has completed.
        assertTrue(0 !in events.ids)
        // Agreeing sends the login again, with the authorization.
        click(prompt!!.requireView(), R.id.tv_agree)
        // Waits for the login-complete event.
        waitFor("the login") { 0 in events.ids }
        // The signed-in uid is the account's id.
        assertEquals(uid.toString(), MeltaZa.getUid())
    }
    @Test
    fun dateCommandOfAnAccountPageHandsThePickedDateBack() {
        // the account page's accountSelectDate opens the date wheels at its date; submit runs the page's callback with it
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The forgotten-password page serves only as a host web view for the command.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "")
        // The page's web fragment, found by tag.
        val page = opened(MeltaZaWebViewActivity::class.java).supportFragmentManager
            .findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The date command, carrying its start date.
        assertTrue(page.handleProtocolUrl("mtcommand://accountSelectDate?date=2000-01-02"))
        // Lets the date dialog attach.
        shadowOf(Looper.getMainLooper()).idle()
        // Submits the wheels without moving them.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_Select_Date_Submit).performClick())
        // The script the page was given carries the same date, 2000-01-02.
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("2000-01-02"))
    }
    @Test
    fun regionCommandOfAnAccountPageHandsThePickedPlaceBack() {
        // accountSelectRegion asks the page for its parameters, the place lists open level by
        // level, and the chosen place goes back to the page's handler
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The forgotten-password page only hosts the command.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "")
        // The host activity starts the place list for a result.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, found by tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The region command with its handler number.
        assertTrue(page.handleProtocolUrl("mtcommand://accountSelectRegion?handler=9"))
        // Lets the command's request for parameters reach the web view.
        shadowOf(Looper.getMainLooper()).idle()
        // the page answers the parameter request: no place chosen yet
        shadowOf(page.webView).lastEvaluatedJavascriptCallback
            .onReceiveValue("{\"country\":\"0\",\"province\":\"0\",\"city\":\"0\"}")
        // Holds the place list's intent across polls.
        var next: Intent? = null
        // The place list is started for a result from the host.
        waitFor("the place list") {
            // A null read keeps the earlier intent.
            next = shadowOf(host).nextStartedActivityForResult?.intent ?: next
            // Polling ends on the city chooser.
            next?.component?.className == MeltaZaChooseCityActivity::class.java.name
        }
        // Built by hand from the recorded intent.
        val places = Robolectric.buildActivity(MeltaZaChooseCityActivity::class.java, next).setup().get()
        // Taps the first row of each level, at most four times, and stops once the chooser
        // finishes.
        repeat(4) {
            // Skips the tap once the chooser has already finished.
            if (!places.isFinishing) {
                // Lets the fragment of the next level attach.
                shadowOf(Looper.getMainLooper()).idle()
                // The level shown in lly_body has a RecyclerView as its root view.
                val list = places.supportFragmentManager.findFragmentById(R.id.lly_body)!!.requireView() as RecyclerView
                // Taps the first place of this level.
                assertTrue(list.getChildAt(0).performClick())
            }
        }
        // The last level has finished the chooser within four taps.
        assertTrue(places.isFinishing)
        // Hands the chooser's result back to the host, as the system would.
        shadowOf(host).receiveResult(next, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        // The script given to the page carries the code 110101 of the place picked.
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("110101"))
    }
    @Test
    fun albumCommandOfAnAccountPageHandsTheCroppedPhotoToThePage() {
        // the account page's openalbum: the picked photo goes through the crop screen, and the
        // page gets the crop for its handler
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The forgotten-password page only hosts the command.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "")
        // The host activity starts the picker and the crop for a result.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, found by tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // a page command that is no account command goes through the web view's own dispatch
        shadowOf(page.webView as android.webkit.WebView).webViewClient.shouldOverrideUrlLoading(page.webView, "mtcommand://openalbum?handler=7")
        // Lets the command's request for parameters reach the web view.
        shadowOf(Looper.getMainLooper()).idle()
        // The page answers with a 60 by 60 crop size.
        shadowOf(page.webView).lastEvaluatedJavascriptCallback.onReceiveValue("{\"width\":60,\"height\":60,\"data\":{}}")
        // Holds the picker's request across polls.
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The first request started from the host is taken as the picker.
        waitFor("the photo picker") { pick = pick ?: shadowOf(host).nextStartedActivityForResult; pick != null }
        // The picked photo, a file in the cache directory.
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "photo157.png")
        // use closes the stream after the write.
        photo.outputStream().use {
            // A 200 by 160 bitmap saved as PNG.
            android.graphics.Bitmap.createBitmap(200, 160, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // Returns the picker result with the photo's file URI, as a gallery would.
        shadowOf(host).receiveResult(pick!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Holds the crop screen's intent across polls.
        var crop: Intent? = null
        // The crop screen is started for a result from the host.
        waitFor("the crop screen") {
            // A null read keeps the earlier intent.
            crop = shadowOf(host).nextStartedActivityForResult?.intent ?: crop
            // Polling ends on the crop screen.
            crop?.component?.className == MeltaZaPhotoCropActivity::class.java.name
        }
        // Built by hand from the recorded intent.
        val cropScreen = Robolectric.buildActivity(MeltaZaPhotoCropActivity::class.java, crop).setup().get()
        // The photo is decoded in the background, so originBitmap is polled.
        waitFor("the photo on the crop screen") { cropScreen.originBitmap != null }
        // Lets the decoded photo be laid out before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        // Confirms the crop.
        click(cropScreen.window.decorView, R.id.account_crop_sure)
        // The crop screen finishes once the crop is saved.
        waitFor("the crop") { cropScreen.isFinishing }
        // The crop ended in RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).resultCode)
        // Hands the crop result back to the host.
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).resultIntent)
        // The page's answer is loaded as a javascript: URL.
        waitFor("the page's answer") { shadowOf(page.webView).lastLoadedUrl?.startsWith("javascript:") == true }
    }
    @Test
    @org.robolectric.annotation.Config(shadows = [JpegPictureCamera::class])
    fun faceCameraCommandOfAnAccountPageHandsTheConfirmedShotToThePage() {
        // the account page's opencamera for a face: the account camera (front lens) takes the
        // shot, the confirm screen crops and saves it, and the page gets it for its handler
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        // Camera 0 faces back with orientation 90, and camera 1 faces front with orientation 270.
        for ((id, facing) in listOf(0 to android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, 1 to android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            // One info record per camera id.
            val info = android.hardware.Camera.CameraInfo()
            // The lens direction for this id.
            info.facing = facing
            // The sensor orientation in degrees.
            info.orientation = if (id == 0) 90 else 270
            // Registers the camera with the shadow, so the activity can find it.
            ShadowCamera.addCameraInfo(id, info)
        }
        // The SMS screen hosts the forgotten-password page.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The forgotten-password page only hosts the command.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "")
        // The host activity starts the camera for a result.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, found by tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The camera command, passed through the web view client as a page navigation would be.
        shadowOf(page.webView as android.webkit.WebView).webViewClient.shouldOverrideUrlLoading(page.webView, "mtcommand://opencamera?handler=8")
        // Lets the request for parameters reach the web view.
        shadowOf(Looper.getMainLooper()).idle()
        // The page asks for a face shot.
        shadowOf(page.webView).lastEvaluatedJavascriptCallback.onReceiveValue("{\"data\":{\"type\":\"face\"}}")
        // Holds the camera request across polls.
        var shot: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The first request started from the host.
        waitFor("the account camera") { shot = shot ?: shadowOf(host).nextStartedActivityForResult; shot != null }
        // The request opens the account camera.
        assertEquals(MeltaZaCameraActivity::class.java.name, shot!!.intent.component!!.className)
        // The controller is kept so that finally can take the activity down.
        val cameraScreen = Robolectric.buildActivity(MeltaZaCameraActivity::class.java, shot!!.intent).setup()
        // The live camera activity.
        val camera = cameraScreen.get()
        // finally releases the activity and the camera shadow data even if an assertion fails.
        try {
            // the system creates the preview surface
            val surface = find(camera.window.decorView, android.view.SurfaceView::class.java)!!
            // Calls surfaceCreated on every registered callback, as the system would. The
            // callbacks are copied first, so a callback that adds or removes callbacks does not
            // disturb the loop.
            shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
            // The preview is ready once the fragment reports cameraReady.
            waitFor("the preview") { camera.cameraFragment.cameraReady }
            // The face shot opened camera 1, the front one.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId())
            // The shutter button calls takePicture, which the JpegPictureCamera shadow answers
            // with JPEG bytes.
            click(camera.window.decorView, R.id.account_camera_take_iv)
            // Holds the confirm request across polls.
            var confirm: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            // Other requests the camera starts are skipped until the confirm screen's appears.
            waitFor("the confirm screen") {
                confirm = confirm ?: shadowOf(camera).nextStartedActivityForResult
                    ?.takeIf { it.intent.component?.className == AccountCameraConfirmActivity::class.java.name }
                confirm != null
            }
            // Built by hand from the recorded intent.
            val confirmScreen = Robolectric.buildActivity(AccountCameraConfirmActivity::class.java, confirm!!.intent).setup().get()
            // Completes the confirm, which crops and saves the shot.
            click(confirmScreen.window.decorView, R.id.meltaza_camera_confirm_complete)
            // The confirm screen finishes once the crop is saved.
            waitFor("the saved crop") { confirmScreen.isFinishing }
            // The confirm ended in RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(confirmScreen).resultCode)
            // Passes RESULT_OK with no data back to the camera, which then finishes.
            shadowOf(camera).receiveResult(confirm!!.intent, Activity.RESULT_OK, null)
            // The camera closes itself after the confirmation.
            assertTrue(camera.isFinishing)
            // Passes the camera's result code back to the host.
            shadowOf(host).receiveResult(shot!!.intent, shadowOf(camera).resultCode, null)
            // The page's answer names handler 8.
            waitFor("the page's answer") { shadowOf(page.webView).lastLoadedUrl?.contains("handler: 8") == true }
        } finally {
            // Takes the camera activity through its remaining lifecycle steps.
            cameraScreen.pause().stop().destroy()
            // Clears the camera records, so no later test sees these cameras.
            ShadowCamera.clearCameraInfo()
        }
    }
    @Test
    fun accountCameraWithoutThePermissionShowsItsPermissionTips() {
        // the account camera, opened without the camera permission, asks for it under its tips
        val camera = Robolectric.buildActivity(MeltaZaCameraActivity::class.java).setup()
        // finally takes the activity down even if an assertion fails.
        try {
            // Lets the tips dialog attach.
            shadowOf(Looper.getMainLooper()).idle()
            // A non-null cast: without the permission, the tips dialog must be there.
            val tips = camera.get().supportFragmentManager.findFragmentByTag("RequestPermissionDialogFragment") as DialogFragment
            // The tips carry the camera permission title.
            assertEquals(camera.get().getString(R.string.account_camera_permission_title),
                tips.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
            // Exactly one permission was requested: the camera's.
            assertEquals(android.Manifest.permission.CAMERA, shadowOf(camera.get()).lastRequestedPermission.requestedPermissions.single())
        } finally {
            // Takes the activity through its remaining lifecycle steps.
            camera.pause().stop().destroy()
        }
    }
    @Test
    fun realNameCommandWithoutTheIdentityModuleTellsThePageItIsUnsupported() {
        // accountOpenAlibabaCloudAuth opens the identity module's screen; this build has none
        // (the system finds no activity), so the page is told support 0
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With activity checks on, starting an activity that is not in the manifest throws, as it
        // would on a device.
        MeltaZaLoginSmsActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        // The forgotten-password page only hosts the command.
        MeltaZa.openForgetPassword(opened(MeltaZaLoginSmsActivity::class.java), "")
        // Fails if another screen opened.
        val host = opened(MeltaZaWebViewActivity::class.java)
        // The hosted web fragment, found by tag.
        val page = host.supportFragmentManager.findFragmentByTag(MeltaZaWebViewFragment.TAG) as MeltaZaWebViewFragment
        // The real-name command, whose screen cannot be started here.
        assertTrue(page.handleProtocolUrl("mtcommand://accountOpenAlibabaCloudAuth?data=x"))
        // The page is told support: 0.
        waitFor("the page's answer") { shadowOf(page.webView).lastEvaluatedJavascript?.contains("support: 0") == true }
    }
}

/** Robolectric's camera device, but its picture is a JPEG (Robolectric's own hands an empty one). */
@org.robolectric.annotation.Implements(android.hardware.Camera::class)
class JpegPictureCamera : ShadowCamera() {
    /**
     * The Camera being shadowed, passed to the picture callback.
     */
    @org.robolectric.annotation.RealObject
    private lateinit var device: android.hardware.Camera

    /**
     * Calls the shutter and then the JPEG callback, synchronously on the calling thread. The raw
     * callback is not called.
     */
    @org.robolectric.annotation.Implementation
    override fun takePicture(
        shutter: android.hardware.Camera.ShutterCallback?,
        raw: android.hardware.Camera.PictureCallback?,
        jpeg: android.hardware.Camera.PictureCallback?
    ) {
        // Collects the compressed bytes in memory.
        val out = java.io.ByteArrayOutputStream()
        // An 800 by 600 bitmap compressed as JPEG at quality 90.
        android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out)
        // The shutter callback comes first, as with a real camera.
        shutter?.onShutter()
        // The JPEG callback gets the bytes and the shadowed camera.
        jpeg?.onPictureTaken(out.toByteArray(), device)
    }
}
