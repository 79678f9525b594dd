/*
 * Plays the page's side of the bridge against a WebViewActivity opened before each test, with the
 * local server running. answer() feeds a command url to the web client, idles the looper and reads
 * what the container last wrote back through evaluateJavascript or loadUrl. When a command needs
 * more input, the container loads an MTJs:commonJsExecute#n ask, and giveParams returns the JSON
 * through onJsPrompt; other commands read theirs through the evaluateJavascript callback. grant()
 * plays the system permission screen. Camera, login, phone binding and update results are injected
 * through their holder, event bus, live data and dialog view.
 */
package com.renvozo.mtcpweb

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.webkit.JsPromptResult
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.account.login.IndexedName
import app.coroutine.scope.LoginEventDispatcher
import app.data.DataResultHolder
import com.renvozo.camera.bean.DataResultBean
import com.renvozo.camera.ui.CameraActivity
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.mtcpweb.jsbridge.command.PopupBindPhoneCommand
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.webview.core.CommonWebView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.LocalServer

/** The camera's photo back to the page, permission state and requests, login and phone binding, APK download and update check asked for by a page. */
@RunWith(RobolectricTestRunner::class)
class WebCommandsTest {

    /**
     * Both are set in openPage before each test, and every helper reads this same activity and web
     * view.
     */
    private lateinit var activity: WebViewActivity
    private lateinit var webView: CommonWebView

    @Before
    fun openPage() {
        LocalServer.start() // the page asks the replacement server for its whitelist as it opens
        val app = RuntimeEnvironment.getApplication()
        val params = LaunchWebParams.Builder("https://example.org/shop", "").build()
        activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        webView = activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView
    }

    /** What the page got back last (the container answers through evaluateJavascript or loadUrl). */
    private fun answer(command: String): String {
        // The script and the url are joined because a command may answer through either; an
        // earlier answer stays in them if a command writes nothing new.
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, command)
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView as WebView)
        return "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
    }

    @Test
    fun cameraPermissionStateFollowsTheGrant() {
        // Before any grant the camera status answer must carry 2, and after the shadow application
        // grants CAMERA it must carry 3.
        assertTrue(answer("mtcommand://cameraauthorizationstatus").contains("\"status\":2"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(answer("mtcommand://cameraauthorizationstatus?x=1").contains("\"status\":3"))
    }

    /** The page's answer to the container's ask for the command's parameters. */
    private fun giveParams(json: String) {
        // The ask token, with its number, is cut out of the last loaded url and handed back as the
        // prompt message with the JSON as its default value; if no ask was loaded, find returns
        // null and !! throws.
        val ask = Regex("MTJs:commonJsExecute#\\d+").find(shadowOf(webView as WebView).lastLoadedUrl)!!.value
        shadowOf(webView as WebView).webChromeClient.onJsPrompt(webView, webView.url, ask, json, JsPromptResult { })
        ShadowLooper.idleMainLooper()
    }

    /** The user grants on the system's request screen what the page's command asked for, all but [refused]; the page's answer. */
    private fun grant(requestCode: Int, vararg refused: String): String {
        // The shadow keeps the activity's last permission request, and its request code must match
        // the one the command used.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(requestCode, asked.requestCode)
        // Granting in the shadow application as well keeps later checkSelfPermission calls in line
        // with the result sent back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions.filter { it !in refused }.toTypedArray())
        // The request opened the system screen for result; the reply goes to that intent, with a
        // results array in the order of the names, so asking [CAMERA] with CAMERA refused gives
        // [PERMISSION_DENIED].
        val screen = shadowOf(activity).nextStartedActivityForResult.intent
        val results = IntArray(asked.requestedPermissions.size) {
            if (asked.requestedPermissions[it] in refused) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView as WebView)
        return "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
    }

    @Test
    fun permissionRequestsTheUserGrantsAnswerThePageGranted() {
        // Camera requests use code 101 and photo requests code 100, and granted answers carry
        // status 3. applypermission uses code 1 and maps each granted permission to "0", echoing
        // handler 4 in the reply.
        answer("mtcommand://requestcameraauthorization")
        val camera = grant(101)
        assertTrue(camera, camera.contains("\"status\":3"))
        answer("mtcommand://requestphotoauthorization?level=2")
        val photos = grant(100)
        assertTrue(photos, photos.contains("\"status\":3"))
        answer("mtcommand://applypermission?handler=4")
        giveParams("{\"permissions\":[\"android.permission.RECORD_AUDIO\"]}")
        val reply = grant(1)
        assertTrue(reply, reply.contains("\"android.permission.RECORD_AUDIO\":\"0\"") && reply.contains("handler:\"4\""))
        // checkpermission asks nothing of the user, so after giveParams its answer is already in
        // the loaded url, and RECORD_AUDIO reads "0" because applypermission granted it above.
        answer("mtcommand://checkpermission?handler=7")
        giveParams("{\"permissions\":[\"android.permission.RECORD_AUDIO\"]}")
        val check = shadowOf(webView as WebView).lastLoadedUrl
        assertTrue(check, check.contains("\"android.permission.RECORD_AUDIO\":\"0\"") && check.contains("handler:\"7\""))
    }

    @Test
    fun permissionRequestsTheUserRefusesAnswerThePageRefused() {
        answer("mtcommand://requestcameraauthorization?handler=2")
        val camera = grant(101, Manifest.permission.CAMERA)
        assertTrue(camera, camera.contains("\"handler\":\"2\"") && camera.contains("\"status\":2"))
        // photos count as granted only when every permission asked is: videos refused, images granted
        answer("mtcommand://requestphotoauthorization?handler=3")
        giveParams("{\"level\":2}")
        val photos = grant(100, Manifest.permission.READ_MEDIA_VIDEO)
        assertTrue(photos, photos.contains("\"handler\":\"3\"") && photos.contains("\"status\":2"))
        answer("mtcommand://applypermission?handler=4")
        giveParams("{\"permissions\":[\"android.permission.RECORD_AUDIO\"]}")
        // A refused permission maps to "-1" in applypermission's reply.
        val reply = grant(1, Manifest.permission.RECORD_AUDIO)
        assertTrue(reply, reply.contains("\"android.permission.RECORD_AUDIO\":\"-1\"") && reply.contains("handler:\"4\""))
    }

    @Test
    fun permissionSwitchThePageSetsIsWhatItReadsBack() {
        val shadow = shadowOf(webView as WebView)
        // Both commands read their parameters through the evaluateJavascript callback; the query
        // for "location" must return the status true that permissionset stored.
        answer("mtcommand://permissionset?handler=5")
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("{\"type\":\"location\",\"status\":true}")
        answer("mtcommand://permissionquery?handler=6")
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("{\"type\":\"location\"}")
        ShadowLooper.idleMainLooper()
        val reply = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        assertTrue(reply, reply.contains("\"handler\":\"6\"") && reply.contains("\"response\":{\"status\":true}"))
    }

    @Test
    fun confirmedPhotoGoesBackToThePageThatOpenedTheCamera() {
        // initSdk2 runs the app's initializer, which registers the "dalvovia" command factory
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        answer("dalvovia://openCamera?handler=9")
        giveParams("{\"title\":\"ID\",\"mode\":1}")
        // openCamera, with the title and mode given through the prompt, must start CameraActivity
        // for result.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        // the camera screen's confirm: the image in the holder, RESULT_OK to the page's activity
        DataResultHolder.setResult(DataResultBean(1, "aWQtcGhvdG8=", 2))
        // The result carries no data, so the image reaches the page from DataResultHolder; the
        // answer must hold it as "image" next to handler 9.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView as WebView)
        val js = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        assertTrue(js, js.contains("\"image\":\"aWQtcGhvdG8=\"") && js.contains("\"handler\":\"9\""))
    }

    @Test
    fun aPageTakingAPhotoOpensTheCameraOnceCameraAccessIsGranted() {
        // With camera access already granted, no permission request comes between the choosemedia
        // parameters and the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // host: the provider scan behind getFileProviderAuthority gets no providers in Robolectric
        CommonWebView.setAppProviderAuthority(activity.packageName + ".fileProvider")
        answer("mtcommand://choosemedia?handler=11")
        // A camera source with an image media type must lead to an ACTION_IMAGE_CAPTURE intent
        // started for result.
        shadowOf(webView as WebView).lastEvaluatedJavascriptCallback.onReceiveValue("{\"sourceType\":[\"camera\"],\"mediaType\":[\"image\"]}")
        ShadowLooper.idleMainLooper()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
    }

    @Test
    fun bindPhoneAnswersThePageWithTheResult() {
        answer("mtcommand://bindphone")
        // bindphone waits on the default EventBus; posting a BindResultEvent with true must
        // produce a reply holding the result true.
        EventBus.getDefault().post(PopupBindPhoneCommand.BindResultEvent(true))
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView as WebView)
        val reply = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        assertTrue(reply, reply.contains("result") && reply.contains("true"))
    }

    @Test
    fun apkDownloadStartsAndReportsDownloading() {
        // The status 1 is accepted escaped inside a string or as plain JSON, since either form can
        // appear in the reply.
        val reply = answer("mtcommand://mtbdownload?action=1&url=https%3A%2F%2Fexample.org%2Fapp.apk&identity=org.example.app")
        assertTrue(reply, reply.contains("\\\"status\\\":1") || reply.contains("\"status\":1"))
    }

    @Test
    fun pageLoginOpensTheLoginScreenAndHearsWhenTheUserLeavesIt() {
        LocalServer.start()
        // initSdk2 starts the account SDK, whose login config hands the web container its login dispatcher
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        answer("mtcommand://mtaccountlogin?type=fullscreen")
        // The login screen may be started from the activity or from the application context, so
        // both queues are read, and only its class's package prefix is required.
        val login = shadowOf(activity).nextStartedActivity
            ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(login.component!!.className, login.component!!.className.startsWith("com.renvozo.library.account.activity"))
        // the user leaves the login screen: it tells the account SDK's listeners as its onDestroy does
        MeltaZa.getEventLiveData().setValue(AccountLiveEvent(5, IndexedName(4, "MeltaZaLoginSmsActivity")))
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView as WebView)
        val reply = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        assertTrue(reply, reply.contains("\"code\":510"))
    }

    @Test
    fun aLoginReachesAPageOfTheAppsServer() {
        // The page is loaded from the local server's /h5/shop, so the current url is one on the
        // app's server when notifyLoginSuccess runs and the container tells the page about the
        // login.
        webView.loadUrl(LocalServer.start() + "/h5/shop")
        // what the account SDK's login listeners (LoginConfig, AccountEventRegistry) call on a login
        LoginEventDispatcher.getInstance().notifyLoginSuccess("{}")
        val shadow = shadowOf(webView as WebView)
        val reply = "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
        assertTrue(reply, reply.contains("meitu-app-login-success"))
    }

    @Test
    fun updateCheckShowsTheUpgradeDialogWhoseButtonOpensTheMarket() {
        // updateApp must answer code 0 and show the dialog under the tag UpdateDialogFragment; the
        // cast throws if it is absent, and the confirm click must start an ACTION_VIEW on this
        // package's market page.
        assertTrue(answer("mtcommand://updateApp").contains("\"code\":0"))
        val dialog = activity.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") as DialogFragment
        dialog.requireView().findViewById<TextView>(com.renvozo.webview.R.id.tv_confirm).performClick()
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${activity.packageName}", market.dataString)
    }
}
