/*
 * Drives the finance SDK through Robolectric. Each test starts from an mtf link routed against the
 * application, a finance page or a finance activity, and a local stub server answers the network
 * calls. Most of the flow runs asynchronously, so waitFor runs the main looper until a condition
 * holds. Started activities are popped from the application's queue or the page's queue. A page's
 * answer is read from the web view shadow's last evaluated script plus its last loaded URL,
 * because the page may be answered either way. The stub route collections (FinanceRoutes,
 * NetRoutes) outlive each test, so tests first note their size and then compare later entries
 * against it.
 */
package app.finance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.finance.R
import com.renvozo.finance.features.auth.model.HalfCoverLayerButtonModel
import com.renvozo.finance.features.auth.model.HalfCoverLayerModel
import com.renvozo.finance.features.auth.ui.TransparentActivity
import com.renvozo.finance.ui.FinanceWebActivity
import com.renvozo.finance.ui.bindphone.BindPhoneActivity
import com.renvozo.finance.ui.ocr.IDCardActivity
import com.renvozo.finance.ui.permission.PermissionManagerActivity
import com.renvozo.finance.ui.redenvelope.RedEnvelopeActivity
import com.renvozo.finance.ui.tansfer.TransferActivity
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.manager.permission.PermissionGrantActivity
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.webview.core.CommonWebView
import app.scheme.MtecRouter
import app.ui.permission.PermissionDialog
import app.ui.permission.PermissionDialog2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.FinanceRoutes
import stubs.server.NetRoutes
import auth.api.AuthApi
import http.DataClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import stubs.server.LocalServer

/** Finance: mtf:// routing, finance pages, red envelope, phone binding, OCR, H5 commands, transfer links. */
@RunWith(RobolectricTestRunner::class)
class FinanceJobsTest {

    /**
     * Set by startSdk before every test.
     */
    private lateinit var app: DALVOVIAApplication

    @Before
    fun startSdk() {
        // The stub server must already be running when the SDK is set up, so any request made
        // during init reaches it.
        LocalServer.start()
        app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        // what DALVOVIAApplication.initSdk2 calls for finance (initSdk2 itself would also start
        // analytics, whose gid state outlives the test and shows in the other parts' tests)
        FinanceSdk.init(app)
    }

    /**
     * Runs the main looper, then checks the condition, at most 1500 times with a 20 ms sleep
     * between tries. That gives background work about 30 seconds plus looper time before the
     * AssertionError names what never happened.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Routes through the application context, so any activity it starts lands in the queue that
     * nextStarted reads. It returns whether the router took the link.
     */
    private fun route(link: String) = MtecRouter.getInstance().route(app, Uri.parse(link))

    /**
     * Pops the next intent started from the application, or returns null when none is left. This
     * is why the negative cases can use assertNull.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Finance web pages carry their LaunchWebParams under "param". A null intent, or an intent
     * without params, gives null instead of failing.
     */
    private fun webUrl(intent: Intent?): String? =
        (intent?.getSerializableExtra("param") as? LaunchWebParams)?.url

    @Test
    fun authEntranceDialogShowsItsLayerAndClosesWithItsHost() {
        // an auth step's half-cover layer on its transparent host
        val model = HalfCoverLayerModel().apply {
            title = "Verify"; info = "Bind your phone"; phone = "138****0080"
            right = HalfCoverLayerButtonModel().apply { text = "Go"; enable = true }
        }
        // The transparent host reads the layer model from "key_data" and shows it as a dialog.
        // Idling the looper lets that posted show run before getLatestDialog.
        val host = open(TransparentActivity::class.java, Intent(app, TransparentActivity::class.java).putExtra("key_data", model))
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Verify", dialog.findViewById<TextView>(R.id.auth_entrance_title_view).text.toString())
        dialog.findViewById<View>(R.id.auth_entrance_right_button).performClick()
        // Pressing the layer's right button finishes the host, not only the dialog.
        assertTrue(host.isFinishing)
    }

    @Test
    fun redEnvelopeLinkOpensThePageWithTheServersPromotion() {
        assertTrue(route("mtec://mtf/redEnvelop"))
        val intent = nextStarted()!!
        assertEquals(RedEnvelopeActivity::class.java.name, intent.component!!.className)
        val page = open(RedEnvelopeActivity::class.java, intent)
        // The promotion comes from the stub server after the page has opened. The view lookup is
        // nullable because tv_name may not exist yet on early looper passes.
        waitFor("the promotion") { page.findViewById<TextView?>(R.id.tv_name)?.text?.toString() == "新人红包" }
        assertEquals("5", page.findViewById<TextView>(R.id.tv_amount).text.toString())
    }

    @Test
    fun webLinkOpensTheFinancePageAndLoginLinkWaitsForTheHostsLogin() {
        // The encoded url parameter is decoded before it becomes the page URL, and the extra share
        // flag does not affect it.
        route("mtec://mtf/web?url=https%3A%2F%2Fexample.org%2Fwallet&share=1")
        val intent = nextStarted()
        assertEquals(FinanceWebActivity::class.java.name, intent!!.component!!.className)
        assertEquals("https://example.org/wallet", webUrl(intent))
        // a target's own query, after a second '?', stays whole
        route("mtec://mtf/web?url=https://example.org/wallet?from=ad")
        assertEquals("https://example.org/wallet?from=ad", webUrl(nextStarted()))

        // login=1 asks the host's login listener: a refused login opens nothing
        FinanceSdk.setListener { it.onChanged(false) }
        route("mtec://mtf/web?url=https%3A%2F%2Fexample.org%2Fme&login=1")
        assertNull(nextStarted())
        // The listener gets a callback and answers it. With true the routed page opens with the
        // URL decoded as before.
        FinanceSdk.setListener { it.onChanged(true) }
        route("mtec://mtf/web?url=https%3A%2F%2Fexample.org%2Fme&login=1")
        assertEquals("https://example.org/me", webUrl(nextStarted()))
    }

    @Test
    fun permissionGateOpensTheManagerUntilThePermissionIsGranted() {
        // The gate checks its permission off the main thread, so the test polls for the started
        // intent instead of reading it at once.
        route("mtec://mtf/web?url=https%3A%2F%2Fexample.org%2Fcard&per_sn=1")
        var intent: Intent? = null
        waitFor("the gate") { intent = nextStarted(); intent != null }
        assertEquals(PermissionManagerActivity::class.java.name, intent!!.component!!.className)

        // Once CAMERA is granted, the same link skips the manager and opens the finance page
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        route("mtec://mtf/web?url=https%3A%2F%2Fexample.org%2Fcard&per_sn=1")
        waitFor("the page") { intent = nextStarted(); intent != null }
        assertEquals("https://example.org/card", webUrl(intent))
    }

    @Test
    fun bindPhoneSendsTheCaptchaChecksItAndOpensTheTemplatesTarget() {
        // Phone binding goes through the host's login listener, so the listener approves the login
        // first.
        FinanceSdk.setListener { it.onChanged(true) }
        route("mtec://mtf/bindPhone?templateID=wallet&from=test")
        val intent = nextStarted()!!
        assertEquals(BindPhoneActivity::class.java.name, intent.component!!.className)
        val page = open(BindPhoneActivity::class.java, intent)
        // Both conditions are needed. The phone fragment has to be shown, and the template from
        // the stub server has to be loaded, before requestCaptcha has anything to send.
        waitFor("the phone step") { page.phoneFragment.isVisibleToUser && page.phoneTemplate != null }

        page.phoneFragment.phoneInput.setText("13800000000")
        page.phoneFragment.requestCaptcha()
        waitFor("the captcha step") { page.captchaFragment.isVisibleToUser }
        // CODES is keyed "template:phone" with the code the stub server issued, so the test reads
        // the code instead of knowing it.
        val code = FinanceRoutes.CODES["wallet:13800000000"]!!

        // Only setting the text is needed here: with no button pressed, the complete code alone
        // starts the check, and the page finishes when the check passes.
        page.captchaFragment.captchaInput.setText(code)
        waitFor("the check") { page.isFinishing }
        assertEquals(true, FinanceRoutes.BOUND["wallet:13800000000"])
        var target: Intent? = null
        // The template's target may be started from the finishing page or from the application, so
        // both queues are tried on each pass.
        waitFor("the target page") { target = shadowOf(page).nextStartedActivity ?: nextStarted(); target != null }
        assertEquals("/wallet/index.html", webUrl(target))
    }

    @Test
    fun flowAllotOpensTheTemplatesTargetAndAnUnknownTemplateFails() {
        // flowAllot resolves the template asynchronously and opens its target, here the same
        // wallet page that bindPhone reaches.
        route("mtec://mtf/flowAllot?templateID=wallet")
        var intent: Intent? = null
        waitFor("the target") { intent = nextStarted(); intent != null }
        assertEquals("/wallet/index.html", webUrl(intent))

        route("mtec://mtf/flowAllot?templateID=nope")
        // For an unknown template the failure shows only as the mtf_jump_fail toast, and the
        // following assertNull shows that nothing was started.
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.mtf_jump_fail), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
    }

    @Test
    fun transferLinkResolvesToItsTarget() {
        // The transfer screen resolves its data URI and starts the target from itself. The path
        // "red" leads to the red envelope page.
        val page = open(TransferActivity::class.java,
            Intent(app, TransferActivity::class.java).setData(Uri.parse("mtwallet://transfer/red")))
        var intent: Intent? = null
        waitFor("the target") { intent = shadowOf(page).nextStartedActivity; intent != null }
        assertEquals(RedEnvelopeActivity::class.java.name, intent!!.component!!.className)
    }

    @Test
    fun aJsonPostThroughTheFinanceClientKeepsItsBody() {
        val server = LocalServer.start()
        // The instance is discarded. The post below goes through the shared
        // DataClient.okHttpClient after this construction, so the body checked is the one that
        // client's chain delivers.
        DataClient(AuthApi::class.java, server)
        val body = "{\"a\":1}"
        DataClient.okHttpClient.newCall(Request.Builder().url("$server/net/echo")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
        // The echoed body must match the posted JSON exactly; last() is this request because the
        // call is synchronous.
        assertEquals(body, NetRoutes.echoed.last())
    }

    @Test
    fun idCardPageShowsTheServersOcrTemplate() {
        // Template "7" is the OCR template the stub server serves, and its title appears once the
        // page has loaded it.
        val page = open(IDCardActivity::class.java,
            Intent(app, IDCardActivity::class.java).putExtra("template_id", "7"))
        waitFor("the template") { page.findViewById<TextView>(R.id.mtf_title).text.toString() == "身份证认证" }
    }

    @Test
    fun idCardCommandHasBothSidesPhotographedRecognisedAndAnswersThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = open(FinanceWebActivity::class.java,
            Intent(app, FinanceWebActivity::class.java).putExtra("param", params))
        val webView = page.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        val shadow = shadowOf(webView as WebView)

        // Delivering the mtf URL through the web view client is how a page command reaches the
        // finance handler in this test, without running any script.
        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://submitidcard?templateID=7&IDCardStatus=0")
        val request = shadowOf(page).nextStartedActivityForResult
        // The page starts the ID card screen for a result under this code, and its intent is
        // reused below both to open that screen and to hand its result back.
        assertEquals(1280, request.requestCode)
        val card = open(IDCardActivity::class.java, request.intent)
        waitFor("the template") { card.findViewById<TextView>(R.id.mtf_title).text.toString() == "身份证认证" }

        // Robolectric's queryContentProviders answers null, so the FileProvider scan finds nothing: the
        // authority is handed over as the web SDK lets a host do
        CommonWebView.setAppProviderAuthority(app.packageName + ".fileProvider")
        // OCR_UPLOADS is shared by every test, so only entries after this count are checked.
        val uploads = FinanceRoutes.OCR_UPLOADS.size
        for (side in listOf(R.id.mtf_front_camera, R.id.mtf_back_camera)) {
            card.findViewById<View>(side).performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the rapid-click guard
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mtf_upload_camera).performClick()
            // the permission step (the camera is held), then the system camera writes its photo
            Robolectric.buildActivity(PermissionGrantActivity::class.java, shadowOf(card).nextStartedActivityForResult.intent).setup()
            val capture = shadowOf(card).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
            // The capture intent names the URI where the camera should write. The test writes an
            // 856x540 JPEG there, then reports RESULT_OK as the camera app would.
            val photo = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            app.contentResolver.openOutputStream(photo)!!.use {
                Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            shadowOf(card).receiveResult(capture.intent, Activity.RESULT_OK, null)
            // Expected count for the loop. If uploads was 4, the front side must bring it to 5 and
            // the back side to 6, so each side's recognition is confirmed before the next side
            // starts.
            val sent = uploads + (if (side == R.id.mtf_front_camera) 1 else 2)
            waitFor("the recognition") { FinanceRoutes.OCR_UPLOADS.size == sent }
        }
        // Each recorded entry pairs a side number with the size of the image received. Both read
        // 856x540, the size written by the test.
        assertEquals(listOf("1:856x540", "2:856x540"), FinanceRoutes.OCR_UPLOADS.drop(uploads))
        // Next becomes enabled only after both sides have been recognised.
        waitFor("the next step") { card.findViewById<View>(R.id.mtf_next).isEnabled }

        card.findViewById<View>(R.id.mtf_next).performClick()
        // Next opens a confirmation dialog, and its left button ends the ID card screen with a
        // result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mtf_left).performClick()
        assertTrue(card.isFinishing)
        // Robolectric does not pass a result between separately built activities, so the card's
        // result code and intent are handed to the page by hand.
        shadowOf(page).receiveResult(request.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        fun answer() = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        waitFor("the page's answer") { answer().contains("faceupData") }
        // The page's answer must carry the recognised data and the image mode of both sides.
        assertTrue(answer(), answer().contains("img_face_mode") && answer().contains("img_back_mode"))
    }

    /** A finance page and its web view's shadow; answer() is what the page was last sent. */
    private fun financePage(): Pair<WebView, () -> String> {
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = open(FinanceWebActivity::class.java,
            Intent(app, FinanceWebActivity::class.java).putExtra("param", params))
        // The lambda returned below reads the shadow each time it is called, so it always shows
        // the latest answer, not the answer at build time.
        val webView = page.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView as WebView
        val shadow = shadowOf(webView)
        return webView to { "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}" }
    }

    @Test
    fun gpsThatMayNotAskForThePermissionFailsWithCode6WhenLocationIsNotHeld() {
        val (webView, answer) = financePage()
        // With forbid_auth=true the command may not ask for location, and location is not held, so
        // it must answer errorCode 6 with status false.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mtf://gps?forbid_auth=true&time=0")
        waitFor("the page's answer") { answer().contains("errorCode") }
        assertTrue(answer(), answer().contains("\"errorCode\":6") && answer().contains("\"status\":false"))
    }

    @Test
    fun gpsWithThePermissionAnswersTheFixAsItsSuccessBeforeItsTimeout() {
        // the system's fix reaches the command; its timeout (300 ms) then sends nothing
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(android.location.LocationManager::class.java)
        // A provider must be enabled or no fix can be requested. The command uses a 300 ms
        // timeout.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val (webView, answer) = financePage()
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mtf://gps?forbid_auth=true&time=300")
        // Idling first lets the command register for updates, so the simulated fix below reaches
        // it.
        ShadowLooper.idleMainLooper()
        shadowOf(locations).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER))
        waitFor("the page's answer") { answer().contains("status") }
        // 600 ms is twice the 300 ms timeout. The following idle runs any delayed timeout
        // callback, so a late errorCode would show up in the last answer.
        Thread.sleep(600)
        ShadowLooper.idleMainLooper()
        assertTrue(answer(), answer().contains("\"status\":true") && !answer().contains("errorCode"))
    }

    @Test
    fun googlePurchaseWithoutAnOrderIsRefusedToThePage() {
        val (webView, answer) = financePage()
        // type=3 with only a productID and no order is refused: the answer carries the error
        // domain and result false, and no outPayID.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mtf://buyproduct?productID=vip_month&type=3")
        waitFor("the page's answer") { answer().contains("MTFErrorDomain") }
        assertTrue(answer(), answer().contains("\"result\":false") && !answer().contains("outPayID"))
    }

    @Test
    fun financePageAnswersDeviceInfoAndReportsItEncrypted() {
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = open(FinanceWebActivity::class.java,
            Intent(app, FinanceWebActivity::class.java).putExtra("param", params))
        val webView = page.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        val shadow = shadowOf(webView as WebView)

        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://device_info")
        // The device_info answer contains the key "biz".
        waitFor("the answer") { "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}".contains("biz") }

        val before = FinanceRoutes.DEVICE_REPORTS.size
        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://collectdeviceinfo")
        waitFor("the report") { FinanceRoutes.DEVICE_REPORTS.size > before }
        // DEVICE_REPORTS holds the reports as the stub server recorded them. The last one must
        // contain the android_id key, and it is also passed as the failure message.
        assertTrue(FinanceRoutes.DEVICE_REPORTS.last(), FinanceRoutes.DEVICE_REPORTS.last().contains("\"android_id\""))
    }

    @Test
    fun financePageAnswersTheLoginAndThePermissionsTheServerAsksFor() {
        // the account hands its login to the finance SDK (AccountHelper on login; logout clears it)
        FinanceSdk.setUid("10086")
        // The uid set above stays with the SDK after the test, so finally resets it even when an
        // assertion in the body throws.
        try {
            answersLoginAndPermissions()
        } finally {
            FinanceSdk.setUid("")
        }
    }

    private fun answersLoginAndPermissions() {
        // The camera is granted first, so the server's flow 1 can report it as held without asking
        // the system.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = open(FinanceWebActivity::class.java,
            Intent(app, FinanceWebActivity::class.java).putExtra("param", params))
        val webView = page.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        val shadow = shadowOf(webView as WebView)
        fun answer() = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"

        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://loginfo")
        // loginfo answers with the uid handed over in the calling test.
        waitFor("the login info") { answer().contains("10086") }
        assertTrue(answer(), answer().contains("is_login") && answer().contains("true"))

        // flow 1 of the server asks for the camera, which the app holds
        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://getpermission?id=1")
        waitFor("the permission results") { answer().contains("android.permission.CAMERA") }
        assertTrue(answer(), answer().contains("status") && answer().contains("true"))
    }

    @Test
    fun aPermissionRefusedForGoodLeadsToTheAppSettingsAndThePageHearsTheRefusal() {
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = open(FinanceWebActivity::class.java,
            Intent(app, FinanceWebActivity::class.java).putExtra("param", params))
        val webView = page.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        val shadow = shadowOf(webView as WebView)

        // flow 1 asks for the camera, which the app does not hold: the flow's reason shows and the system is asked
        shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtf://getpermission?id=1")
        // Asking for the permission is async, so the test waits until the page has actually made
        // the system request.
        waitFor("the request") { shadowOf(page).lastRequestedPermission != null }
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        // The flow's reason shows in a PermissionDialog while the system is being asked.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)

        // refused without a rationale to show (never ask again): the settings sheet is offered
        page.onRequestPermissionsResult(2002, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet is PermissionDialog2)
        // The sheet's text is mtf_setting_msg filled with the label the flow gives the camera
        // permission.
        assertEquals(app.getString(R.string.mtf_setting_msg, "相机"), sheet.findViewById<TextView>(R.id.tv_msg).text.toString())
        sheet.findViewById<TextView>(R.id.tv_ok).performClick()

        val settings = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent opens the details page for this app's own package.
        assertEquals("package:" + app.packageName, settings.dataString)
        fun answer() = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        waitFor("the page's answer") { answer().contains("android.permission.CAMERA") }
        // After leaving for settings, the page is told the camera permission came back as -1.
        assertTrue(answer(), answer().contains("-1"))
    }
}
