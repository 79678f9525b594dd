/*
 * Runs the subscription SDK's public calls against a local stub server and checks what each call
 * reports back. Before each test the server is started and the application's own SDK setup runs.
 * Each callback-based call is turned into a blocking Result by pumping the main looper until the
 * callback fires. Server state is set up through SubscriptionRoutes and PayRoutes, and that state
 * is shared by every test in the class. Because of this, each test uses its own account ids, and
 * the payment test filters out orders left by earlier tests.
 */
package com.renvozo.library.talnenix

import android.os.Looper
import app.billing.model.ApiError
import app.billing.model.CertifiedStudentData
import app.billing.model.CheckStudentReqData
import app.billing.model.ConsumeData
import app.billing.model.EntranceProductReqData
import app.billing.model.MdBalanceData
import app.billing.model.ProductListData
import app.billing.model.StudentCheckData
import app.billing.model.UseRedeemCodeData
import app.billing.model.UseRedeemCodeReqData
import app.billing.model.VipInfoData
import app.billing.model.VipInfoReqData
import app.billing.model.GoogleRenewLevelData
import app.billing.model.ProductLevelUpExplainData
import app.billing.model.RenewLevelData
import app.billing.model.CommonData
import app.billing.model.PayInfoData
import app.billing.model.ProgressCheckData
import app.billing.model.TransactionCreateReqData
import app.billing.model.UserContractData
import app.billing.model.UserContractReqData
import app.billing.model.UserRightsInfoData
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import com.renvozo.pay.event.PayResultEvent
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.talnenix.core.TalneNixLogic
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer
import stubs.server.SubscriptionRoutes

/** The subscription SDK as the app starts it (initSdk2), against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class TalneNixJobsTest {

    @Before
    fun start() {
        // The server starts before the application's SDK setup, so the SDK's first requests have
        // somewhere to go.
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
    }

    /** Waits for the callback that a request posts back to the main thread. */
    private fun <T> call(block: (TalneNix.ResultCallback<T>) -> Unit): Result<T> = call(block) {}

    /** As [call]; [waiting] runs at each turn of the main looper while the answer is awaited. */
    private fun <T> call(block: (TalneNix.ResultCallback<T>) -> Unit, waiting: () -> Unit): Result<T> {
        // Stays null until either callback fires, and that is the loop's only exit apart from the
        // deadline.
        var result: Result<T>? = null
        block(object : TalneNix.ResultCallback<T> {
            override fun onSuccess(data: T) { result = Result.success(data) }
            // An ApiError becomes an Exception whose message is the code, a space, then the
            // message, and the tests compare against exactly that string.
            override fun onFailure(error: ApiError) { result = Result.failure(Exception(error.code + " " + error.message)) }
        })
        // Gives a call 30 000 ms of real time; each turn advances the looper 5 ms, runs the
        // waiting hook, then sleeps 5 ms.
        val end = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5))
            waiting()
            Thread.sleep(5)
        }
        // When the deadline passes with no callback, error throws an IllegalStateException and
        // fails the test.
        return result ?: error("no answer")
    }

    @Test
    fun initFromTheApplicationLoadsTheOwnPlatform() {
        // The application's setup leaves the SDK on the DEFAULT channel with its billing client
        // ready.
        assertEquals(TalneNixAppOptions.Channel.DEFAULT, TalneNixLogic.getChannel())
        assertTrue(TalneNix.billingClientIsReady())
    }

    @Test
    fun vipInfoIsNoVipUntilTheServerSetsIt() {
        val request = VipInfoReqData(1L, 0, 1, "u63")
        assertFalse(call<VipInfoData> { TalneNix.getVipInfo(request, it) }.getOrThrow().is_vip)
        // Sets VIP state for the same account on the server, and the unchanged request then
        // reports is_vip true.
        SubscriptionRoutes.setVip("u63", 30)
        assertTrue(call<VipInfoData> { TalneNix.getVipInfo(request, it) }.getOrThrow().is_vip)
    }

    @Test
    fun rightsInfoFollowTheVipState() {
        val request = app.billing.model.RightsInfoRequest("1", "1", "u65", "0")
        assertEquals("No VIP rights", call<UserRightsInfoData> { TalneNix.getRightsInfo(request, it) }.getOrThrow().mainTitle)
    }

    @Test
    fun payingHandsTheServersOrderToThePaySdkAndItStaysUnpaid() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val request = TransactionCreateReqData("vip_month", 1, "u64", 0)
        // the other tests of the class may have left their orders at the pay server
        val earlier = stubs.server.PayRoutes.ORDERS.keys.toSet()
        // transfer data, the server's transaction, then WeChat Pay, which this device doesn't have (40)
        val failure = call<ProgressCheckData> { TalneNix.payAndCheckProgress(activity, request, 1, it, platform = TalneNixConstants.OwnPayPlatform.WECHAT) }
        // The call fails with code 40. The text joined after the code's space is what the
        // assertion expects.
        assertEquals("40 ", failure.exceptionOrNull()!!.message)
        // transferId is written into the request object during the call, which shows the transfer
        // step ran before the failure.
        assertTrue(request.transferId.isNotEmpty())
        // single throws unless exactly one new order starts with "sub-", so this also checks that
        // only one order was made.
        val order = stubs.server.PayRoutes.ORDERS.keys.single { it.startsWith("sub-") && it !in earlier }
        // With the "sub-" prefix removed, the key is the server's transaction id, and that
        // transaction is still unpaid.
        assertEquals("unpaid", SubscriptionRoutes.transactionStatus(order.removePrefix("sub-")))
    }

    @Test
    fun aPaymentThePaySdkCallsDoneIsSettledByTheServersProgressCheck() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val request = TransactionCreateReqData("vip_month", 1, "u64b", 0)
        // a normal permission, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        var posted = false
        // no platform: the pay SDK asks the user for the channel; then it reports success
        val progress = call<ProgressCheckData>({ TalneNix.payAndCheckProgress(activity, request, 1, it) }) {
            // Posts at most once, and only after transferId is set and a PayResultEvent subscriber
            // is registered. An earlier post would reach no listener, and the callback would never
            // fire.
            if (!posted && request.transferId.isNotEmpty() && org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(PayResultEvent::class.java)) {
                posted = true
                org.greenrobot.eventbus.EventBus.getDefault().post(PayResultEvent(20, "paid"))
            }
        }.getOrThrow()
        assertTrue(posted)
        // Even after the pay SDK reported success, the server's progress check reports payStatus 0
        // and the transaction as unpaid.
        assertEquals(0, progress.payStatus)
        assertEquals("unpaid", SubscriptionRoutes.transactionStatus(progress.transactionId.toString()))
    }

    @Test
    fun autoRenewIsTurnedOffOnce() {
        SubscriptionRoutes.addContract("u66", "c66")
        val contracts = UserContractReqData(1L, 1, "u66")
        assertEquals(1, call<UserContractData> { TalneNix.getUserContract(contracts, it) }.getOrThrow().data!!.size)
        call<CommonData> { TalneNix.unSign("c66", it) }.getOrThrow()
        assertEquals(0, call<UserContractData> { TalneNix.getUserContract(contracts, it) }.getOrThrow().data!!.size)
        // A second unSign of the same contract id fails because the contract is already gone.
        assertTrue(call<CommonData> { TalneNix.unSign("c66", it) }.isFailure)
    }

    @Test
    fun googlePlayBillingIsNeverReadyAndAnswersUnpaid() {
        val app = RuntimeEnvironment.getApplication()
        // Re-initialises the SDK on the GOOGLE channel. The finally block switches back to DEFAULT
        // so the shared SDK state does not leak into later tests.
        TalneNix.init(app, TalneNixAppOptions.Channel.GOOGLE, TalneNixAppOptions.Builder().build())
        try {
            assertFalse(TalneNix.billingClientIsReady())
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val failure = call<PayInfoData> { TalneNix.pay(activity, TransactionCreateReqData("vip_month", 1, "u74", 0).apply { platform = 3 }, it) }
            // The failure message is the BILLING_UNAVAILABLE response code joined to the text
            // "Google Play billing unavailable".
            assertEquals("${com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE} Google Play billing unavailable", failure.exceptionOrNull()!!.message)
        } finally {
            TalneNix.init(app, TalneNixAppOptions.Channel.DEFAULT, TalneNixAppOptions.Builder().build())
        }
    }

    @Test
    fun aPagesGooglePriceQueryIsAnsweredBillingUnavailable() {
        val app = RuntimeEnvironment.getApplication()
        val params = com.renvozo.mtcpweb.LaunchWebParams.Builder("https://example.org/shop", "").build()
        val page = Robolectric.buildActivity(com.renvozo.mtcpweb.WebViewActivity::class.java,
            android.content.Intent(app, com.renvozo.mtcpweb.WebViewActivity::class.java).putExtra("param", params)).setup().get()
        val web: android.webkit.WebView = page.findViewById<com.renvozo.mtcpweb.view.ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        // Feeds the mtcommand URL to the page's WebViewClient through the shadow, as if the page
        // had navigated to it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "mtcommand://getgoogleprice?productIds=" + android.net.Uri.encode("[\"vip_month\"]") + "&productType=0")
        shadowOf(Looper.getMainLooper()).idle()
        // The reply may arrive as evaluated JavaScript or as a loaded URL, so both are joined.
        // Backslashes are stripped so escaped JSON quotes can match the plain pattern.
        val reply = "${shadowOf(web).lastEvaluatedJavascript} ${shadowOf(web).lastLoadedUrl}".replace("\\", "")
        assertTrue(reply, reply.contains("\"status\":\"${com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE}\""))
    }

    @Test
    fun vipInfoWithoutAccountFailsAsInvalidParameters() {
        val failure = call<VipInfoData> { TalneNix.getVipInfo(VipInfoReqData(1L, 0, 1, ""), it) }
        // With no account id the request fails with a message beginning 10003.
        assertTrue(failure.exceptionOrNull()!!.message!!.startsWith("10003"))
    }

    @Test
    fun anAnswerWhoseDataDoesNotParseAsTheAskedTypeFails() {
        val request = app.subscribe.request.RightsInfoRequest(app.billing.model.RightsInfoRequest("1", "1", "u72", "0"))
        // Asking for the answer's data as a String fails with "10005 data is null".
        val failure = call<String> { request.execute(it, String::class.java) }
        assertEquals("10005 data is null", failure.exceptionOrNull()!!.message)
    }

    @Test
    fun withoutNetworkARequestFailsBeforeReachingTheServer() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        // Clearing the active network makes the SDK fail with 30404 before any request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val failure = call<VipInfoData> { TalneNix.getVipInfo(VipInfoReqData(1L, 0, 1, "u-offline"), it) }
        assertEquals("30404 network_not_work", failure.exceptionOrNull()!!.message)
    }

    @Test
    fun entranceProductsComeFromTheServer() {
        val products = call<ProductListData> { TalneNix.getEntranceProductList(EntranceProductReqData(1L, "vip"), it) }
        // The product ids must come back in exactly this order.
        assertEquals(listOf("vip_month", "vip_year", "svip_month"), products.getOrThrow().data.map { it.productId })
    }

    @Test
    fun redeemCodeWorksOnceAndAnUnknownCodeFails() {
        assertTrue(call<UseRedeemCodeData> { TalneNix.useRedeemCode(UseRedeemCodeReqData(1L, "NONE"), it) }.isFailure)
        SubscriptionRoutes.addRedeemCode("CODE7", 7)
        assertEquals(7L, call<UseRedeemCodeData> { TalneNix.useRedeemCode(UseRedeemCodeReqData(1L, "CODE7"), it) }.getOrThrow().redeemDuration)
        // A code that has already been redeemed fails on the second use, just like an unknown
        // code.
        assertTrue(call<UseRedeemCodeData> { TalneNix.useRedeemCode(UseRedeemCodeReqData(1L, "CODE7"), it) }.isFailure)
    }

    @Test
    fun virtualCurrencyCartIsSettledFromTheBalanceAndLogged() {
        SubscriptionRoutes.setBalance("68", 2000L)
        assertEquals(2000L, call<MdBalanceData> { TalneNix.getMeiDouBalance(68L, it) }.getOrThrow().balance)
        val cart = app.billing.model.MYPayReqData(68L, arrayOf("vip_month"), "c68")
        call<app.billing.model.PayMethod> { TalneNix.getVCSettlementRequest(cart, it) }.getOrThrow()
        // The balance drops from 2000 to 200, so one vip_month costs 1800 here.
        assertEquals(200L, call<MdBalanceData> { TalneNix.getMeiDouBalance(68L, it) }.getOrThrow().balance)
        assertEquals(1, call<app.billing.model.ConsumeRecordList> { TalneNix.getMeiDouConsumeLog(68L, it) }.getOrThrow().items.size)
        // the cart's product is the buyer's now
        assertTrue(call<app.billing.model.PermissionCheckData> { TalneNix.permissionCheck(app.billing.model.PermissionCheckReqData("vip_month", 1, "68"), it) }.getOrThrow().hasPermission)
        // the balance left is short of a second one
        assertTrue(call<app.billing.model.PayMethod> { TalneNix.getVCSettlementRequest(cart, it) }.isFailure)
    }

    @Test
    fun functionRightsAreCheckedAndConsumed() {
        assertFalse(call<ConsumeData> { TalneNix.functionUserCheck(69L, "cutout", 1, it) }.getOrThrow().result)
        // Consuming with no uses granted fails instead of answering false.
        assertTrue(call<ConsumeData> { TalneNix.functionUserConsume(69L, "cutout", 1, "m1", it) }.isFailure)
        SubscriptionRoutes.setFunctionUses("69", "cutout", 1)
        assertTrue(call<ConsumeData> { TalneNix.functionUserConsume(69L, "cutout", 1, "m2", it) }.getOrThrow().result)
        // After the single granted use is consumed, the check reports false again.
        assertFalse(call<ConsumeData> { TalneNix.functionUserCheck(69L, "cutout", 1, it) }.getOrThrow().result)
    }

    @Test
    fun onlyAVerifiedStudentIsCertifiedUntilCancelled() {
        // Certification fails until the server knows the account as a student.
        assertTrue(call<StudentCheckData> { TalneNix.certifiedStudentRequest(CertifiedStudentData("1", "s70"), it) }.isFailure)
        assertEquals("0", call<StudentCheckData> { TalneNix.checkStudent(CheckStudentReqData(1L, "s70"), it) }.getOrThrow().isStudent)
        SubscriptionRoutes.addStudent("1", "s70")
        call<StudentCheckData> { TalneNix.certifiedStudentRequest(CertifiedStudentData("1", "s70"), it) }.getOrThrow()
        assertEquals("1", call<StudentCheckData> { TalneNix.checkStudent(CheckStudentReqData(1L, "s70"), it) }.getOrThrow().isStudent)
        // The request with the extra "1" argument is followed by isStudent "0", which ends the
        // certification.
        call<StudentCheckData> { TalneNix.certifiedStudentRequest(CertifiedStudentData("1", "s70", "1"), it) }.getOrThrow()
        assertEquals("0", call<StudentCheckData> { TalneNix.checkStudent(CheckStudentReqData(1L, "s70"), it) }.getOrThrow().isStudent)
    }

    @Test
    fun levelUpgradeNamesTheHigherLevelAndAnUnknownProductFails() {
        // svip_month upgrades to level 2 here, and an unknown product id makes the explain request
        // fail.
        assertEquals(2, call<RenewLevelData> { TalneNix.getRenewLevelRequest(GoogleRenewLevelData("1", "GPA.71", "svip_month"), it) }.getOrThrow().level)
        assertEquals("SVIP month", call<ProductLevelUpExplainData> { TalneNix.getProductLevelUpExplainRequest("svip_month", it) }.getOrThrow().high_vip_name)
        assertTrue(call<ProductLevelUpExplainData> { TalneNix.getProductLevelUpExplainRequest("none", it) }.isFailure)
    }
}
