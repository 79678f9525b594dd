package com.renvozo.mtcpweb

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.JsPromptResult
import android.webkit.WebView
import app.share.ShareManager
import com.renvozo.mtcpweb.share.ShareParams
import com.renvozo.mtcpweb.share.ShareWebpageParams
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.webview.core.CommonWebView
import mtcp.web.callback.ShareCallback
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
import stubs.server.WebRoutes

/** Album and image-save parameters, native request proxy, page share, other apps and device data asked for by a page. */
@RunWith(RobolectricTestRunner::class)
class WebMediaShareTest {

    /**
     * Both fields are set in openPage before every test; webView is the CommonWebView held inside
     * the activity's ScrollerWebView.
     */
    private lateinit var activity: WebViewActivity
    private lateinit var webView: CommonWebView

    @Before
    fun openPage() {
        LocalServer.start() // the page asks the replacement server for its whitelist as it opens
        val app = RuntimeEnvironment.getApplication()
        // The activity reads these launch parameters from the "param" extra.
        val params = LaunchWebParams.Builder("https://example.org/shop", "").build()
        // setup() takes the activity through create, start and resume, so its layout exists before
        // the WebView is looked up.
        activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        webView = activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView
    }

    private fun send(command: String) {
        // The cast selects the WebView shadow, whose client takes the command as if the page had
        // navigated to it; idling the looper then runs whatever the handler posted.
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, command)
        ShadowLooper.idleMainLooper()
    }

    private fun reply(): String {
        val shadow = shadowOf(webView as WebView)
        // An answer can reach the page either through evaluateJavascript or through a loaded
        // javascript URL, so both are joined. An empty one shows as "null".
        return "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
    }

    @Test
    fun albumOpensTheImageChooserOnceReadingMediaIsGranted() {
        // With the permission already granted, the command goes straight to the system image
        // picker instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        send("mtcommand://photolibrary?width=100&height=100")
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aPhotoPickedFromTheAlbumReachesThePageScaledAndEncoded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        send("mtcommand://photolibrary?width=100&height=100")
        // A 400 by 200 bitmap comes back as the picked photo. Fitting it into the requested 100 by
        // 100 box while keeping its 2:1 shape scales it by a quarter, which gives the expected 100
        // by 50.
        val photo = java.io.File(activity.cacheDir, "picked.png")
        photo.outputStream().use {
            android.graphics.Bitmap.createBitmap(400, 200, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // nextStartedActivity is the picker intent started by send, and receiveResult delivers the
        // photo as that request's result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, android.app.Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
        // Decoding and scaling end off the main thread, so the test polls until the status
        // appears.
        waitFor { reply().contains("status: 0") }
        assertTrue(reply(), reply().contains("status: 0, width: 100, height: 50"))
    }

    @Test
    fun pageAnswersTheContainersParameterPromptAndAnEmptyImageListIsAParamsError() {
        send("mtcommand://savehttpimages?handler=7")
        // the container asks the page for the command's parameters through a prompt, which the page answers
        val ask = shadowOf(webView as WebView).lastLoadedUrl
        // The container loads a URL that holds the prompt id; the page must send that same id back
        // as the prompt message so its parameters are matched to this command.
        val id = Regex("MTJs:commonJsExecute#\\d+").find(ask)!!.value
        // The JSON default value stands in for the page's answer. A true return means the
        // container consumed the prompt.
        val answered = shadowOf(webView as WebView).webChromeClient
            .onJsPrompt(webView, "https://example.org/shop", id, "{\"urls\":[]}", JsPromptResult { })
        assertTrue(answered)
        waitFor { reply().contains("errorDomain") }
        // The regex accepts any quoting or spacing between the errorCode key and -1.
        assertTrue(reply(), reply().contains("MTCPParamsError") && Regex("errorCode\\W+-1\\b").containsMatchIn(reply()))
    }

    @Test
    fun aShortImageThePageSavesReachesTheGallery() {
        send("mtcommand://saveimagedata?handler=8")
        val ask = shadowOf(webView as WebView).lastLoadedUrl
        val id = Regex("MTJs:commonJsExecute#\\d+").find(ask)!!.value
        // The same prompt exchange used above, this time with a short base64 data value instead of
        // a URL list.
        shadowOf(webView as WebView).webChromeClient
            .onJsPrompt(webView, "https://example.org/shop", id, "{\"data\":\"AQID\"}", JsPromptResult { })
        waitFor { reply().contains("result") }
        assertTrue(reply(), reply().contains("\"result\":true"))
    }

    @Test
    fun proxyRequestsReachTheServerAndThePageGetsTheAnswer() {
        // start() returns the stub server's base address. The URL is encoded because it travels as
        // a single query parameter.
        val url = Uri.encode(LocalServer.start() + "/web/proxy")
        val data = Uri.encode("{\"goods\":\"42\"}")
        send("mtcommand://getproxy?url=$url&data=$data")
        waitFor { reply().contains("goods") }
        assertTrue(reply(), reply().contains("GET") && reply().contains("42"))
        send("mtcommand://postproxy?url=$url&data=$data")
        // WebRoutes.received gets one "METHOD {fields}" entry for each request that reaches the
        // proxy route. The second entry is the POST, with the JSON data arriving as its fields.
        waitFor { WebRoutes.received.size == 2 && reply().contains("POST") }
        assertEquals("POST {goods=42}", WebRoutes.received[1])
    }

    @Test
    fun aGetProxyRequestCarriesThePagesHeaders() {
        val url = Uri.encode(LocalServer.start() + "/web/proxy")
        send("mtcommand://getproxy?url=$url&data=" + Uri.encode("{\"goods\":\"43\"}") + "&headers=" + Uri.encode("{\"X-Shop\":\"photo\"}"))
        waitFor { reply().contains("43") }
        // Reads and removes the newest recorded request.
        assertEquals("GET {goods=43}", WebRoutes.received.removeAt(WebRoutes.received.size - 1))
        // Each entry of the page's headers JSON must arrive as a request header of the same name.
        assertEquals("photo", WebRoutes.proxyHeaders.getFirst("X-Shop"))
    }

    @Test
    fun requestProxySendsThePageRequestThroughNativeCode() {
        val url = Uri.encode(LocalServer.start() + "/web/proxy?from=page")
        val form = Uri.encode("{\"Content-Type\":\"application/x-www-form-urlencoded\"}")
        // With the form content type in the header JSON, the data is sent as form fields. The
        // server records them merged with the URL's own query field.
        send("mtcommand://requestProxy?method=POST&url=$url&header=$form&data=" + Uri.encode("{\"goods\":\"42\"}"))
        waitFor { reply().contains("statusCode") }
        assertTrue(reply(), reply().contains("\"statusCode\":200") && reply().contains("goods"))
        assertEquals("POST {from=page, goods=42}", WebRoutes.received.removeAt(WebRoutes.received.size - 1))
    }

    @Test
    fun pageShareHandsThePageToTheShareHandler() {
        val shared = ArrayList<ShareParams>()
        // Every share request is collected, so single() below fails unless exactly one share
        // happened.
        ShareManager.getInstance().setLoginHandler(object : ShareCallback {
            override fun onShare(activity: Context, params: ShareParams) { shared.add(params) }
            override fun onCancel(activity: Context) {}
            override fun onNewIntent(activity: Context, intent: Intent) {}
            override fun onActivityResult(activity: Context, requestCode: Int, resultCode: Int, data: Intent?) {}
        })
        send("mtcommand://sharepageinfo?title=Shop&link=" + Uri.encode("https://example.org/shop") + "&platform=0")
        val params = shared.single() as ShareWebpageParams
        assertEquals("Shop", params.title)
        assertEquals("https://example.org/shop", params.link)
    }

    @Test
    fun deepLinkOpensTheOtherAppAndThePageHearsIt() {
        send("mtcommand://opendp?deeplink=" + Uri.encode("weixin://dl/scan"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("weixin://dl/scan", started.dataString)
        // "result" and "true" are checked separately, so the test does not depend on how the JSON
        // is spaced.
        assertTrue(reply(), reply().contains("result") && reply().contains("true"))
    }

    @Test
    fun deviceInfoAnswersThePageWithTheCommonParams() {
        send("mtcommand://deviceinfo")
        // No waitFor: the device data must be written back before send returns.
        assertTrue(reply(), reply().contains("osplatform") && reply().contains("android"))
    }

    /**
     * Polls every 20 ms for up to 30 seconds and idles the main looper between checks so posted
     * callbacks run. On timeout it simply returns, and the assertion after it reports the last
     * reply.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
