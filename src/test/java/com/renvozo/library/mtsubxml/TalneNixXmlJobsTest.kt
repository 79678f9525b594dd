/*
 * Drives the subscription SDK's windows, pages and web commands end to end against LocalServer's
 * subscription and pay routes, after the app's initSdk2 has run in @Before. Tests open a window or
 * page through TalneNixXml, feed web commands straight into the WebView's client, turn the main
 * looper with waitFor until the server's answer shows, and tap through the throttled buttons. A
 * lot of state is shared: AppConfig's buyer, the stored login bean, the server's balances,
 * contracts and orders, and the click guard's wall clock. Each test therefore restores its buyer
 * or login in @After or finally. Order checks compare against a snapshot of PayRoutes.ORDERS taken
 * first.
 */
package com.renvozo.library.mtsubxml

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.subscription.bridge.config.AppConfig
import app.talnenix.ui.util.RoundedCornersTransformation
import app.web.protocol.scheme.SchemeProtocol
import app.webview.js.ScriptRegistry
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import com.renvozo.library.mtsubxml.ui.MDSubDialogFragment
import com.renvozo.library.mtsubxml.ui.VipSubContainerActivity
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.library.mtsubxml.ui.VipSubMemberActivity
import com.renvozo.library.mtsubxml.ui.VipSubNonmemberActivity
import com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity
import com.renvozo.library.mtsubxml.ui.VipSubMangerActivity
import com.renvozo.library.mtsubxml.ui.VipSubRedeemCodeActivity
import com.renvozo.library.mtsubxml.ui.VipSubRedeemContainerActivity
import com.renvozo.library.mtsubxml.widget.MDInfoDialog
import com.sdk.app.subscribe.SubscribeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.LocalServer
import stubs.server.PayRoutes
import stubs.server.SubscriptionRoutes
import com.renvozo.dalvovia.saveScreen

/** The subscription SDK's windows (TalneNixXml) as the app starts them (initSdk2), against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class TalneNixXmlJobsTest {

    /**
     * The SDK's app key has to parse as a number, or toLong throws when the class is instantiated.
     * The same id is used to look up the window config and to key server balances.
     */
    private val appId = SubscribeConfig.getAppKey().toLong()

    @Before
    fun start() {
        // Every test starts with the local server running and the SDK set up just as the app sets
        // it up.
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
    }

    /** A buyer set by one test ([buyer]) does not carry over into the next, which starts signed out. */
    @After
    fun signOut() {
        // Only the static buyer fields are reset here. Login beans are cleared by the tests that
        // store them, in their own finally blocks.
        AppConfig.gidAccount = false
        AppConfig.gid = null
        // as the app's sign-out does: the subscription calls carry no access token any more
        com.renvozo.library.talnenix.TalneNix.setUserIdAccessToken("")
    }

    /** Turns the main looper until [done] holds (30 s at most). */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Unlike a plain idle, idleFor moves the looper's clock 5 ms per turn, so posted delays
        // inside the SDK also come due. The 5 ms sleep gives the network threads time to answer.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5))
            Thread.sleep(5)
        }
        assertTrue(what, done())
    }

    /**
     * Taps [view] once the screens' repeat-tap guard (ClickThrottle: 500 ms of wall time since the
     * last tap, which may be another test's) lets a tap through.
     */
    private fun tap(view: android.view.View) {
        // 510 ms is past the 500 ms guard however recent the last tap was, including a tap made by
        // the previous test.
        Thread.sleep(510)
        view.performClick()
    }

    /** The buyer, by gid (the SDK's account mode for apps without sign-in). */
    private fun buyer(gid: String) {
        // In gid mode the SDK identifies the buyer by AppConfig.gid instead of by a signed-in
        // account.
        AppConfig.gidAccount = true
        AppConfig.gid = gid
    }

    @Test
    fun initFromTheApplicationRegistersTheAppsWindowConfigAndItsH5Commands() {
        // A non-null config for the app's key and id shows that initSdk2 registered it. Its appId
        // and entranceBizCode must echo the values it was registered with.
        val serve = WindowConfigHelper.getServeConfig(SubscribeConfig.getConfigKey(), appId.toString())
        assertNotNull(serve)
        assertEquals(appId, serve!!.appId)
        assertEquals(SubscribeConfig.getConfigKey(), serve.entranceBizCode)
        // The H5 command handler is registered as a SchemeProtocol among the WebView scripts.
        assertTrue(ScriptRegistry.getScripts().any { it is SchemeProtocol })
    }

    /**
     * Native graphics with a fixed 360x640 dp xhdpi screen (720x1280 px) makes the saved
     * screenshot a real rendering.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun vipWindowShowsTheServersProductsAndABoughtProductStaysUnpaid() {
        buyer("g62")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The cast fails the test if this key shows any window type other than
        // VipSubDialogFragment.
        val window = TalneNixXml.showVipSubDialogForKey(activity, SubscribeConfig.getConfigKey(), appId, null, null) as VipSubDialogFragment
        // The server offers three VIP products, and the list is read only once all three are
        // bound.
        waitFor("window with products") { window.isAdded && (window.binding.rvVipSubVipProducts.adapter?.itemCount ?: 0) == 3 }
        // the first card's price per period, the server's VIP month
        val card = window.binding.rvVipSubVipProducts.findViewHolderForAdapterPosition(0)!!.itemView
        // The card's text is the server's price of 18, a slash, then the localized month period.
        assertEquals("18/" + activity.getString(R.string.talnenix_vip__period_month),
            card.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price).text.toString())
        // The screenshot goes under target/screens, with the file named after the screen.
        saveScreen(window.dialog!!.window!!.decorView, java.io.File("target/screens/vip-window.png"))
        // the other tests of the class may have left their orders at the pay server
        val earlier = PayRoutes.ORDERS.keys.toSet()
        tap(window.binding.llVipSubProductSubmit)
        waitFor("order at the pay server") { PayRoutes.ORDERS.keys.any { it.startsWith("sub-") && it !in earlier } }
        // single throws unless exactly one new "sub-" order appeared, so a second order from one
        // tap would fail the test.
        val order = PayRoutes.ORDERS.keys.single { it.startsWith("sub-") && it !in earlier }
        // With the "sub-" prefix removed, the key is the transaction id the subscription server
        // tracks, and nothing paid for it.
        assertEquals("unpaid", SubscriptionRoutes.transactionStatus(order.removePrefix("sub-")))
        // the order's answer is handled within this test, not in the next one
        waitFor("the payment checked") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.talnenix_vip__pay_checking) }
    }

    /**
     * In fullscreen display mode the subscribe command opens VipSubContainerActivity to host the
     * window, instead of showing a dialog over the web page.
     */
    @Test
    fun fullScreenSubscribeCommandOfAPageShowsTheWindowOnItsOwnScreen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        // Robolectric does not start activities on its own, so the page is built from the intent
        // the host recorded.
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
        // Calling the client directly stands in for the page navigating to the mtsub scheme URL.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "mtsub://showBottomSheetOfSubscribe?scene=${SubscribeConfig.getConfigKey()}&displayMode=fullscreen")
        waitFor("window screen") { shadowOf(page).peekNextStartedActivity()?.component?.className == VipSubContainerActivity::class.java.name }
        val screen = Robolectric.buildActivity(VipSubContainerActivity::class.java, shadowOf(page).nextStartedActivity).setup()
        var window: VipSubDialogFragment? = null
        waitFor("window with products") {
            // The fragment may not exist yet when the lambda runs, so it is looked up again on
            // every turn.
            window = screen.get().supportFragmentManager.fragments.filterIsInstance<VipSubDialogFragment>().firstOrNull()
            window?.isAdded == true && (window?.binding?.rvVipSubVipProducts?.adapter?.itemCount ?: 0) == 3
        }
        // closing the window ends its screen
        tap(window!!.binding.ivVipSubClose)
        waitFor("screen finished") { screen.get().isFinishing }
        // Destroying the screen releases the activity before the next test runs.
        screen.destroy()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun vipInfoFromTheServerOpensTheNonMemberOrTheMemberPage() {
        // A fresh gid means the server holds no VIP for this buyer, so the first fetch must lead
        // to the non-member page.
        buyer("g63")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val serve = WindowConfigHelper.getServeConfig(SubscribeConfig.getConfigKey(), appId.toString())!!
        TalneNixXml.fetchVipInfoAndShow(activity, serve)
        waitFor("non-member page") { shadowOf(activity).peekNextStartedActivity()?.component?.className == VipSubNonmemberActivity::class.java.name }
        // The non-member page is built so that its start is consumed. The next intent peeked is
        // then the member page's.
        Robolectric.buildActivity(VipSubNonmemberActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // g63 becomes a VIP for 30 days from now, which the member page's "VIP until" text is
        // checked against.
        SubscriptionRoutes.setVip("g63", 30)
        Thread.sleep(1100) // the SDK asks for VIP info at most once a second
        TalneNixXml.fetchVipInfoAndShow(activity, serve)
        waitFor("member page") { shadowOf(activity).peekNextStartedActivity()?.component?.className == VipSubMemberActivity::class.java.name }
        val member = Robolectric.buildActivity(VipSubMemberActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // a member sees the VIP period instead of the buy button
        assertEquals(android.view.View.GONE, member.findViewById<android.view.View>(R.id.talnenix_vip__ll_vip_sub_product_submit).visibility)
        assertEquals(android.view.View.VISIBLE, member.findViewById<android.view.View>(R.id.talnenix_vip__tv_vip_sub_vip_period).visibility)
        // The expected date is formatted by the SDK's own formatter, so the comparison follows its
        // date format.
        assertEquals("VIP until " + daysFromToday(30), member.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_vip_period).text.toString())
        saveScreen(member.window.decorView, java.io.File("target/screens/vip-member.png"))
        // the shown auto-renewal tips row hides the page's content for the tips, and their shown OK brings it back
        val content = member.findViewById<android.view.View>(R.id.talnenix_activity_arm_content)
        val tips = member.findViewById<android.view.View>(R.id.talnenix_activity_arm_ll)
        assertTrue(tips.isShown)
        // The tap hides the content synchronously, which is why the check right after it needs no
        // wait.
        tap(tips)
        assertEquals(android.view.View.GONE, content.visibility)
        // Half a second of looper time lets the tips' posted work run before the screenshot and
        // before the OK button is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        saveScreen(member.window.decorView, java.io.File("target/screens/vip-member-tips.png"))
        val ok = member.findViewById<android.view.View>(R.id.talnenix_activity_arm_ok)
        assertTrue(ok.isShown)
        tap(ok)
        assertEquals(android.view.View.VISIBLE, content.visibility)
    }

    @Test
    fun subscriptionWebPageOpensTheRechargePageOfTheAppsWindow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SubSimpleWebActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, intent).setup().get()
        // lastLoadedUrl is the URL the page gave its WebView, and it must point at the recharge
        // path for this app id.
        val url = shadowOf(page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)).lastLoadedUrl
        assertTrue(url, url.contains("/recharge?app_id=$appId"))
    }

    /**
     * 30 days x 86,400,000 ms = 2,592,000,000 ms, past Int's range. The Long literal makes the
     * product a Long, so it does not overflow.
     */
    private fun daysFromToday(days: Int) = app.talnenix.ui.util.VipSubTextFormatter.formatDate(System.currentTimeMillis() + days * 86_400_000L)

    @Test
    fun redeemCodePageRedeemsTheServersCodeAndItsDaysMakeTheSignedInUserAMember() {
        // The login bean is stored under the account client id, with access token "tok-date" and
        // uid 67. Together with the saved login state, the user counts as signed in.
        val clientId = account.api.MeltaZa.getClientId()
        app.account.ui.AccountTokenStore.saveLoginBean(com.renvozo.library.account.bean.MeltaZaLoginConnectBean().apply { access_token = "tok-date"; uid = "67" }, clientId)
        com.renvozo.dalvovia.init.account.AccountHelper.saveLoginState(true)
        // The server accepts the code RC67 and grants 30 days for it.
        SubscriptionRoutes.addRedeemCode("RC67", 30)
        try {
            var redeemed = 0
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The callback's onWindowShow is the signal the test waits on to know the redeem was
            // answered.
            VipSubRedeemCodeActivity.start(host, appId, R.style.talnenix_default_theme, "", object : TalneNixXml.VipWindowCallback {
                override fun onActivityCreated(activity: Activity) {}
                override fun onActivityDismiss(activity: Activity) {}
                override fun onResultCode(activity: Activity, resultCode: Int) {}
                override fun onWindowShow() { redeemed++ }
            }, "")
            val page = Robolectric.buildActivity(VipSubRedeemCodeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            page.getBinding().redeemCodeInput.setText("RC67")
            page.findViewById<android.view.View>(R.id.talnenix_vip__tv_vip_sub_redeem_code_bt).performClick()
            waitFor("code redeemed") { redeemed == 1 }
            // the user opens the VIP page again: a member now, until 30 days from today
            Thread.sleep(1100) // the SDK asks for VIP info at most once a second
            TalneNixXml.fetchVipInfoAndShow(host, WindowConfigHelper.getServeConfig(SubscribeConfig.getConfigKey(), appId.toString())!!)
            waitFor("member page") { shadowOf(host).peekNextStartedActivity()?.component?.className == VipSubMemberActivity::class.java.name }
            val member = Robolectric.buildActivity(VipSubMemberActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            assertEquals("VIP until " + daysFromToday(30), member.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_vip_period).text.toString())
        } finally {
            // A null bean and a false state sign the user out again, even when an assert above has
            // failed.
            app.account.ui.AccountTokenStore.saveLoginBean(null, clientId)
            com.renvozo.dalvovia.init.account.AccountHelper.saveLoginState(false)
        }
    }

    @Test
    fun autoRenewPageShowsTheNextChargeAndTurnsItOff() {
        buyer("g66")
        // The server holds an auto-renew contract 66001 for g66 on vip_month, which the manager
        // page loads.
        SubscriptionRoutes.addContract("g66", "66001", "vip_month")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openVipManager(host, appId, R.style.talnenix_default_theme, "", "vip", "")
        val screen = Robolectric.buildActivity(VipSubMangerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val page = screen.get()
        val name = page.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_manager_product_name)
        waitFor("contract shown") { name.text.toString() == "VIP month" }
        // The next charge is the contract product's price, 18.
        assertEquals("18", page.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_manager_next_payment_amount).text.toString())
        tap(page.findViewById(R.id.talnenix_vip__tv_vip_sub_manager_turnoff_automatic))
        // The turn-off tap asks for confirmation, and the dialog's positive button goes ahead with
        // it.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_positive).performClick()
        waitFor("auto-renew off") { page.isFinishing }
        // The page reports RESULT_OK to its caller once auto-renewal is off.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // the screen closes while its toast still shows
        screen.pause().stop().destroy()
    }

    @Test
    fun accountBalanceShowsTheServersVirtualCurrency() {
        // In this test the balance is keyed by the app id string. The finally block resets it to 0
        // so later tests see no balance.
        SubscriptionRoutes.setBalance(appId.toString(), 88L)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // With the last argument false, the balance shows as a dialog over the caller. With
            // true, as in the next test, it opens its own screen.
            TalneNixXml.showAccountBalance(activity, SubscribeConfig.getConfigKey(), appId, false)
            waitFor("balance dialog") { ShadowDialog.getLatestDialog() is MDInfoDialog }
            assertEquals("88", (ShadowDialog.getLatestDialog() as MDInfoDialog).getBinding().talnenixVipRightsInfoItemTv2.text.toString())
        } finally {
            SubscriptionRoutes.setBalance(appId.toString(), 0L)
        }
    }

    @Test
    fun accountBalanceWithTheRedeemCheckShowsTheServersVirtualCurrencyOnItsOwnScreen() {
        SubscriptionRoutes.setBalance(appId.toString(), 67L)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            TalneNixXml.showAccountBalance(activity, SubscribeConfig.getConfigKey(), appId, true)
            waitFor("balance screen") { shadowOf(activity).peekNextStartedActivity()?.component?.className == VipSubRedeemContainerActivity::class.java.name }
            val screen = Robolectric.buildActivity(VipSubRedeemContainerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val dialog = ShadowDialog.getLatestDialog() as MDInfoDialog
            assertEquals("67", dialog.getBinding().talnenixVipRightsInfoItemTv2.text.toString())
            // its button closes the balance and the screen with it
            dialog.getBinding().talnenixVipLlVipSubProductSubmit.performClick()
            // The button's click finishes the screen synchronously, so no wait is needed.
            assertTrue(screen.isFinishing)
        } finally {
            SubscriptionRoutes.setBalance(appId.toString(), 0L)
        }
    }

    @Test
    fun payCommandOfTheSubscriptionPageOrdersTheProductWhichStaysUnpaid() {
        buyer("g73")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
        val earlier = PayRoutes.ORDERS.keys.toSet()
        // A true return means the page's client took the mtsub URL itself instead of loading it.
        // The product is vip_month with a checkInterval of 1.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mtsub://pay?productId=vip_month&checkInterval=1"))
        waitFor("order at the pay server") { PayRoutes.ORDERS.keys.any { it.startsWith("sub-") && it !in earlier } }
        val order = PayRoutes.ORDERS.keys.single { it.startsWith("sub-") && it !in earlier }
        assertEquals("unpaid", SubscriptionRoutes.transactionStatus(order.removePrefix("sub-")))
        // the order's answer is handled within this test, not in the next one
        waitFor("the page answered") { shadowOf(web).lastEvaluatedJavascript?.contains("\"productId\":\"vip_month\"") == true }
    }

    @Test
    fun productSubmitWaitingForTheGoogleLoginGoesOnWithTheGoogleUserId() {
        // with a Google login helper attached, the submit goes on once the login succeeds, for the Google user id
        val part = com.renvozo.library.mtsubxml.ui.VipSubFragmentPartOfGoogleLogin()
        part.loginHelper = object : com.renvozo.library.mtsubxml.ui.IGoogleLoginHelper {
            // requestLogin calls onLoginSuccess at once, so the submit callback has run by the
            // time checkProductPaymentSubmit returns.
            override fun requestLogin() = part.onLoginSuccess("google-73")
        }
        var submittedFor: String? = null
        part.checkProductPaymentSubmit { submittedFor = it }
        assertEquals("google-73", submittedFor)
    }

    @Test
    fun levelSheetOfTheSubscriptionPageExplainsTheUpgradeAndAnswersTheKeptLevel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
        // the levels themselves come through the page's MTJs.getParams, which a query cannot carry
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "mtsub://showLevelBottomSheet?scene=${SubscribeConfig.getConfigKey()}&productId=svip_month")
        var sheet: androidx.fragment.app.DialogFragment? = null
        // The sheet is found by its fragment tag and counts only once its dialog shows.
        waitFor("level sheet") { sheet = page.supportFragmentManager.findFragmentByTag("VipSubLevelUpFragment") as? androidx.fragment.app.DialogFragment; sheet?.dialog?.isShowing == true }
        val views = sheet!!.requireView()
        views.findViewById<android.view.View>(R.id.talnenix_vip__iv_vip_sub_info).performClick()
        val highName = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.talnenix_dialog_high_vip_name)
        // The info icon opens a dialog that names the higher level, which the server gives as
        // "SVIP month".
        waitFor("upgrade explained") { highName.text.toString() == "SVIP month" }
        views.findViewById<android.view.View>(R.id.talnenix_vip__iv_vip_sub_close).performClick()
        // Closing the sheet without changing level answers the page with index 0.
        waitFor("level answered") { shadowOf(web).lastEvaluatedJavascript?.contains("\"index\":0") == true }
    }

    @Test
    fun rechargeSheetCommandAnswersALoggedOutPageNotLoggedIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mtsub://showRechargeBottomSheet?scene=${SubscribeConfig.getConfigKey()}")
        // Without a login the page receives the code this assertion looks for, marked closed, and
        // no recharge sheet is added.
        waitFor("page answered") { shadowOf(web).lastEvaluatedJavascript?.contains("401002") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("\"closed\":true"))
        assertTrue(page.supportFragmentManager.fragments.none { it is com.renvozo.library.mtsubxml.ui.MYRechargeFragment })
    }

    @Test
    fun rechargeSheetCommandOfALoggedInPageOffersTheServersPacks() {
        val clientId = account.api.MeltaZa.getClientId()
        // A stored login with token t68 is enough for the recharge sheet to load the server's two
        // packs.
        app.account.ui.AccountTokenStore.saveLoginBean(com.renvozo.library.account.bean.MeltaZaLoginConnectBean().apply { access_token = "t68" }, clientId)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            TalneNixXml.openSubWebPage(activity, appId)
            val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mtsub://showRechargeBottomSheet?scene=${SubscribeConfig.getConfigKey()}")
            var sheet: com.renvozo.library.mtsubxml.ui.MYRechargeFragment? = null
            waitFor("recharge sheet") {
                sheet = page.supportFragmentManager.fragments.filterIsInstance<com.renvozo.library.mtsubxml.ui.MYRechargeFragment>().firstOrNull()
                sheet?.dialog?.isShowing == true
            }
            assertEquals(2, sheet!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_products).adapter?.itemCount)
            // its close button closes it
            tap(sheet!!.requireView().findViewById(R.id.talnenix_vip__iv_vip_sub_close))
            // The check is against true so that a sheet that was never found, or is already
            // removed, both count as closed.
            waitFor("recharge sheet closed") { sheet?.isAdded != true }
        } finally {
            app.account.ui.AccountTokenStore.saveLoginBean(null, clientId)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun functionWindowCommandOfTheSubscriptionPageOffersTheFunctionsProductsAndHidesTheBalanceWhenLoggedOut() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TalneNixXml.openSubWebPage(activity, appId)
        val page = Robolectric.buildActivity(SubSimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.talnenix_comm_web_wv)
        // the page's command opens the function's window (the app's only start of it)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "mtsub://showBeanBottomSheet?scene=${SubscribeConfig.getConfigKey()}&functionCode=cutout&messageId=m68")
        var window: MDSubDialogFragment? = null
        // the auto-renew products in the list, the one-time product bought with virtual currency beside it
        waitFor("window with products") {
            window = page.supportFragmentManager.findFragmentByTag("MDSubDialogFragment") as? MDSubDialogFragment
            // Two products are expected: the auto-renew one in the list and the one bought with
            // virtual currency.
            window?.isAdded == true && (window?.productAdapter?.itemCount ?: 0) == 2
        }
        val views = window!!.requireView()
        saveScreen(window!!.dialog!!.window!!.decorView, java.io.File("target/screens/md-window.png"))
        assertEquals("VIP year", views.findViewById<android.widget.TextView>(R.id.talnenix_vip__iv_vip_sub_md_title).text.toString())
        // the submit bar reads the chosen product's price for its period, as the server explains it
        assertEquals("18.00 / month", views.findViewById<android.widget.TextView>(R.id.talnenix_vip__tv_vip_sub_product_submit_title).text.toString())
        // When logged out the balance row is INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        assertEquals(android.view.View.INVISIBLE, views.findViewById<android.view.View>(R.id.talnenix_vip__iv_vip_sub_meidou_ll).visibility)
        // a tap on the dimmed background closes the window
        tap(views.findViewById(R.id.talnenix_vip__v_sub_background))
        waitFor("window closed") { window?.isAdded != true }
    }

    @Test
    fun virtualCurrencyProductOfTheFunctionWindowThatTheBalanceDoesNotCoverOpensTheRechargeSheet() {
        val clientId = account.api.MeltaZa.getClientId()
        app.account.ui.AccountTokenStore.saveLoginBean(com.renvozo.library.account.bean.MeltaZaLoginConnectBean().apply { access_token = "t69" }, clientId)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val serve = WindowConfigHelper.getServeConfig(SubscribeConfig.getConfigKey(), appId.toString())!!
            // The window is shown for message m69 and function "cutout". Its two boolean flags are
            // both false here, while the next test sets the first one to true.
            val window = TalneNixXml.showMDSubDialog(activity, serve, "m69", "cutout", 1, false, false, null) as MDSubDialogFragment
            waitFor("window with products") { window.isAdded && (window.productAdapter?.itemCount ?: 0) == 2 }
            val views = window.requireView()
            val earlier = PayRoutes.ORDERS.keys.toSet()
            // the product bought with virtual currency, then the agreement, then its buy button
            tap(views.findViewById(R.id.talnenix_vip__iv_vip_ll2))
            val buy = views.findViewById<android.view.View>(R.id.talnenix_vip__ll_vip_sub_product_submit_meidou)
            assertEquals(android.view.View.VISIBLE, buy.visibility)
            // The agreement box is ticked before the buy tap, and each tap waits out the click
            // guard.
            tap(views.findViewById(R.id.talnenix_vip__iv_vip_protocol_agreement_wrap3))
            tap(buy)
            // the balance (none) is short of the price: the recharge sheet offers the server's packs, nothing is bought
            var sheet: com.renvozo.library.mtsubxml.ui.MYRechargeFragment? = null
            waitFor("recharge sheet") {
                sheet = activity.supportFragmentManager.fragments.filterIsInstance<com.renvozo.library.mtsubxml.ui.MYRechargeFragment>().firstOrNull()
                sheet?.dialog?.isShowing == true
            }
            assertEquals(2, sheet!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_products).adapter?.itemCount)
            // No order was placed, since the recharge sheet replaced the purchase.
            assertTrue(PayRoutes.ORDERS.keys.none { it !in earlier })
            assertTrue(window.isAdded)
        } finally {
            app.account.ui.AccountTokenStore.saveLoginBean(null, clientId)
        }
    }

    @Test
    fun virtualCurrencyProductOfTheFunctionWindowThatTheBalanceCoversIsPaidFromItAndConsumed() {
        val clientId = account.api.MeltaZa.getClientId()
        app.account.ui.AccountTokenStore.saveLoginBean(com.renvozo.library.account.bean.MeltaZaLoginConnectBean().apply { access_token = "t70" }, clientId)
        // Here the balance of 20000 is keyed by the access token t70, not by the app id.
        SubscriptionRoutes.setBalance("t70", 20000L)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val serve = WindowConfigHelper.getServeConfig(SubscribeConfig.getConfigKey(), appId.toString())!!
            // pay and consume: the window closes only once the bought use of the function is consumed
            val window = TalneNixXml.showMDSubDialog(activity, serve, "m70", "cutout", 1, true, false, null) as MDSubDialogFragment
            // Buying only starts once the window has loaded both the products and the 20000
            // balance.
            waitFor("window with products and balance") { window.isAdded && (window.productAdapter?.itemCount ?: 0) == 2 && window.balanceAmount == 20000L }
            val views = window.requireView()
            tap(views.findViewById(R.id.talnenix_vip__iv_vip_ll2))
            tap(views.findViewById(R.id.talnenix_vip__iv_vip_protocol_agreement_wrap3))
            tap(views.findViewById(R.id.talnenix_vip__ll_vip_sub_product_submit_meidou))
            // the balance covers the price (16800): the order is paid from it, the use consumed, the window closes as bought
            waitFor("window closed as bought") { !window.isAdded }
            assertEquals("购买成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
            TalneNixXml.showAccountBalance(activity, SubscribeConfig.getConfigKey(), appId, false)
            waitFor("balance dialog") { ShadowDialog.getLatestDialog() is MDInfoDialog }
            // The remaining balance is 20000 - 16800 = 3200.
            assertEquals("3200", (ShadowDialog.getLatestDialog() as MDInfoDialog).getBinding().talnenixVipRightsInfoItemTv2.text.toString())
            // the signed-in buyer (its calls carry its access token) now holds the bought product
            var held: Boolean? = null
            // The check asks the server about vip_year. held is set only from the callback, and
            // failure sets false, so the wait below ends either way.
            com.renvozo.library.talnenix.TalneNix.permissionCheck(app.billing.model.PermissionCheckReqData("vip_year", 1, "70"),
                object : com.renvozo.library.talnenix.TalneNix.ResultCallback<app.billing.model.PermissionCheckData> {
                    override fun onSuccess(data: app.billing.model.PermissionCheckData) { held = data.hasPermission }
                    override fun onFailure(error: app.billing.model.ApiError) { held = false }
                })
            waitFor("permission answered") { held != null }
            assertTrue(held!!)
        } finally {
            app.account.ui.AccountTokenStore.saveLoginBean(null, clientId)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun redeemDialogsRoundedCornersCutASquareIconFromTheMiddleOfAPortraitPicture() {
        val context = RuntimeEnvironment.getApplication()
        // a 40×80 picture whose middle 40×40 is green, red above and below it
        val picture = android.graphics.Bitmap.createBitmap(40, 80, android.graphics.Bitmap.Config.ARGB_8888)
        picture.eraseColor(android.graphics.Color.RED)
        android.graphics.Canvas(picture).apply { clipRect(0, 20, 40, 60); drawColor(android.graphics.Color.GREEN) }
        val pool = com.bumptech.glide.Glide.get(context).bitmapPool
        // The target is 100x100 with a corner radius of 0. The result is the 40x40 square cut from
        // the middle of the picture, without scaling.
        val icon = RoundedCornersTransformation(context, 0f)
            .transform(context, com.bumptech.glide.load.resource.bitmap.BitmapResource(picture, pool), 100, 100).get()
        assertEquals(40, icon.width)
        assertEquals(40, icon.height)
        // Row 0 of the icon maps to picture row 20 and row 39 to picture row 59, both green. Any
        // red there would mean the crop was taken off-center.
        assertEquals(android.graphics.Color.GREEN, icon.getPixel(20, 0))
        assertEquals(android.graphics.Color.GREEN, icon.getPixel(20, 39))
    }
}
