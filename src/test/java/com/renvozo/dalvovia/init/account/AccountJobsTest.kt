package com.renvozo.dalvovia.init.account

import android.os.Looper
import account.api.LoginParams
import account.api.MeltaZa
import account.api.ThirteenCertificationCallback
import account.event.AccountLiveEvent
import app.account.ui.CaptchaDialogHelper
import app.finance.FinanceConfig
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.AccountCommonModel
import kotlinx.coroutines.runBlocking
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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

/** The account SDK as the app starts it (initSdk2), against the replacement account server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private lateinit var server: String

    @org.junit.After
    fun stop() {
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
        // the SDK's session is static: the next test starts logged out
        MeltaZa.logoutSilently()
    }

    @Before
    fun start() {
        server = LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private val events = Events()

    /**
     * The SMS screen's view model asks for a code, then logs in with the code the server sent;
     * done when the app's account listener has posted its login event (0).
     */
    private fun smsLogin(phone: String) {
        val activity = Robolectric.buildActivity(BaseMeltaZaActivity::class.java).setup().get()
        val model = MeltaZaSmsLoginViewModel(RuntimeEnvironment.getApplication())
        model.handleLoginSession(activity, LoginSession(LoginParams(UI.FULL_SCREEN)))
        val listener = object : CaptchaDialogHelper.DialogListener {
            override fun onPrepare() {}
            override fun onFinish() {}
        }
        model.sendSmsCode(activity, "86", phone, listener)
        waitFor("the code") { model.verifyPhoneLiveData.value != null }
        EventBus.getDefault().register(events)
        model.requestSmsCode(activity, AccountRoutes.issuedCode("86", phone), true, listener)
        waitFor("the login event") { 0 in events.ids }
        assertTrue(MeltaZa.isLoggedIn())
    }

    @Test
    fun initFromTheApplicationSetsUpTheAccountSdk() {
        // platforms, the client, the environment's server (this machine's) and the app's listener
        assertTrue(MeltaZa.getPlatforms().contains(MeltaZaPlatform.SMS))
        assertEquals("dalvovia_local", MeltaZa.getClientId())
        assertEquals(server, MeltaZa.getServerUrl())
        assertTrue(MeltaZa.getEventLiveData().hasObservers())
    }

    @Test
    fun smsCodeLoginLogsTheUserInAndHandsTheSessionToTheOtherParts() {
        // the token and user are the server's; the app's listener gives them to finance
        smsLogin("13800000039")
        assertEquals("13800000039", MeltaZa.getUserBean(false)!!.phone)
        assertEquals(MeltaZa.getUid(), FinanceConfig.getInstance().uid)
        assertEquals(MeltaZa.getAccessToken(), FinanceConfig.getInstance().token)
    }

    @Test
    fun logoutEndsTheSessionAndTellsTheApp() {
        // the logout event reaches the app's listener, which clears the other parts' session
        smsLogin("13800000059")
        MeltaZa.logout()
        assertFalse(MeltaZa.isLoggedIn())
        // the app's listener posts 13 once it has cleared the session of the other parts
        waitFor("the logout event") { 13 in events.ids }
        assertFalse(MeltaZa.isLoggedIn())
    }

    @Test
    fun accountRequestsRenewTheTokenPairAndARevokedSessionIsDropped() {
        // an account request first renews the token pair (RefreshTokenInterceptor); once the
        // server has revoked the refresh token, the renewal fails and the stored login is dropped
        smsLogin("13800000259")
        val first = MeltaZa.getAccessToken()
        val model = AccountCommonModel(RuntimeEnvironment.getApplication())
        assertTrue(runBlocking { model.getLoginUser() }.isSuccess())
        assertTrue(first != MeltaZa.getAccessToken())
        // the app's listener (token event 11) hands the renewed token to the other parts, and is told of the dropped login
        waitFor("the renewed token") { 11 in events.ids && FinanceConfig.getInstance().token == MeltaZa.getAccessToken() }
        AccountRoutes.revokeRefreshTokens(MeltaZa.getUid()!!.toLong())
        events.ids.clear()
        assertFalse(runBlocking { model.getLoginUser() }.isSuccess())
        assertFalse(MeltaZa.isLoggedIn())
        waitFor("the dropped login's event") { 11 in events.ids }
    }

    @Test
    fun ageConfirmationStatusIsTheServersAnswerForTheSignedInAccount() {
        // MeltaZa.requestThirteenCertification: whether the signed-in account has submitted
        // its age confirmation, as the server holds it
        smsLogin("13800000158")
        assertEquals("status false", ageConfirmation())
        AccountRoutes.submitAgeInfo(MeltaZa.getUid()!!.toLong())
        assertEquals("status true", ageConfirmation())
    }

    private fun ageConfirmation(): String {
        var answer: String? = null
        MeltaZa.requestThirteenCertification(object : ThirteenCertificationCallback() {
            override fun onStatusChanged(result: Boolean) { answer = "status $result" }
            override fun onSuccess() { answer = "success" }
            override fun onCancel() { answer = "cancel" }
            override fun onError(exception: Exception) { answer = "error $exception" }
        })
        waitFor("the answer") { answer != null }
        return answer!!
    }

    class Events {
        val ids = mutableListOf<Int>()

        @Subscribe
        fun onEvent(event: AccountLiveEvent) { ids.add(event.any) }
    }
}
