/*
 * Exercises uploads, downloads and the local image intercept of the web container, each on a
 * WebViewActivity opened with the local server running. Commands go through the web view client as
 * a page would send them. reply() reads the last evaluateJavascript script, and waitFor idles the
 * main looper every 20 ms, for up to 30 seconds, while other threads finish. The server's routes
 * record upload bodies and serve files from WebRoutes.files. Where Robolectric does nothing, the
 * tests play the system's part: writing a DownloadManager file, marking it successful and
 * broadcasting completion.
 */
package com.renvozo.mtcpweb

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.download.DownloadHelper as PageDownloads
import app.download.helper.DownloadHelper as ApkDownloads
import app.webview.bridge.awaitResponse
import app.webview.media.WebViewUtils
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.finance.ui.FinanceWebActivity
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.download.MTWebViewDownloadManager
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import stubs.server.LocalServer
import stubs.server.UploadRoutes
import stubs.server.WebRoutes

/** A page uploads a file (to its own url, or through the app's upload client) and downloads one through the web container's scripts; an APK it downloads is offered for install once done. */
@RunWith(RobolectricTestRunner::class)
class WebFilesTest {

    private lateinit var webView: CommonWebView
    private lateinit var server: String

    @Before
    fun openPage() {
        server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        val params = LaunchWebParams.Builder("https://example.org/files", "").build()
        val activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        webView = activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView
    }

    private fun send(command: String) {
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, command)
        ShadowLooper.idleMainLooper()
    }

    /**
     * orEmpty gives an empty text before any script has run, so the contains checks in waitFor
     * simply fail until an answer comes.
     */
    private fun reply(): String = shadowOf(webView as WebView).lastEvaluatedJavascript.orEmpty()

    /**
     * On timeout waitFor returns without failing; the assertions after it then fail with the reply
     * as their message.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun uploadSendsTheFileAndThePageGetsTheServerAnswer() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "form.txt").apply { writeText("id photo form") }
        // The file goes to the page's own url on the local server under the form field "file";
        // WebRoutes.uploads records each body received, and single() requires exactly one.
        send("mtcommand://uploadFile?method=POST&name=file&url=" + Uri.encode("$server/web/upload") +
                "&filePath=" + Uri.encode(file.path))
        waitFor { reply().contains("statusCode") }
        val body = WebRoutes.uploads.single()
        assertTrue(body, body.contains("name=\"file\"; filename=\"form.txt\"") && body.contains("id photo form"))
        assertTrue(reply(), reply().contains("\"statusCode\":200") && reply().contains("bytes"))
    }

    @Test
    fun aRequestAnUploadAwaitsIsCancelledWhenTheWaitIsCancelled() {
        // The call is built but never executed here. Starting UNDISPATCHED runs awaitResponse up
        // to its first suspension before cancel(), and cancelling the coroutine must cancel the
        // call.
        val call = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("$server/web/files/none.txt").build())
        kotlinx.coroutines.runBlocking {
            launch(start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED) { call.awaitResponse() }.cancel()
        }
        assertTrue(call.isCanceled())
    }

    @Test
    fun downloadStoresTheFileAndTellsThePageWhere() {
        WebRoutes.files["guide.txt"] = "how to take an id photo"
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        // Each directory is registered with 1000 blocks, so a free-space reading on either of them
        // is not zero.
        for (dir in listOf(Environment.getExternalStorageDirectory(), Environment.getDataDirectory())) {
            ShadowStatFs.registerStats(dir, 1000, 1000, 1000)
        }
        send("mtcommand://download?contentType=text/plain&src=" + Uri.encode("$server/web/files/guide.txt"))
        waitFor { reply().contains("tempFilePath") }
        // The stored file's path is cut out of the reply's tempFilePath field, and the file must
        // hold the served text, with progress 100 in the same reply.
        val path = Regex("\"tempFilePath\":\"([^\"]+)\"").find(reply())!!.groupValues[1]
        assertEquals("how to take an id photo", File(path).readText())
        assertTrue(reply(), reply().contains("\"progress\":100"))
    }

    @Test
    fun aVideoAskedForAgainAsItsDownloadEndsAnswersBothPages() {
        WebRoutes.files["clip.mp4"] = "a short clip"
        val url = "$server/web/files/clip.mp4"
        val app = RuntimeEnvironment.getApplication()
        // The DCIM folder under the app's name is created before the first ask.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + WebViewUtils.getAppName(app)).mkdirs()
        val codes = LinkedBlockingQueue<Int>()
        // the second page asks, under the manager's lock as each ask is, while the first download reports its end
        val pages = Thread {
            // The lock on the manager is held across both asks. The loop waits up to 10 seconds
            // for a thread BLOCKED with notifyResult on its stack, which is the first download's
            // end report waiting for this lock. The second ask is made only then, so it comes
            // while that report waits.
            synchronized(MTWebViewDownloadManager) {
                MTWebViewDownloadManager.downloadVideoFromNetwork(app, url) { code, _, _ -> codes.add(code) }
                val end = System.currentTimeMillis() + 10000
                while (System.currentTimeMillis() < end && Thread.getAllStackTraces().none { (thread, stack) ->
                        thread.state == Thread.State.BLOCKED && stack.any { it.methodName == "notifyResult" } }) {
                    Thread.sleep(10)
                }
                MTWebViewDownloadManager.downloadVideoFromNetwork(app, url) { code, _, _ -> codes.add(code) }
            }
        }.apply { isDaemon = true; start() }
        pages.join(15000)
        assertFalse("the second ask never returned", pages.isAlive)
        // poll returns null on timeout, so a missing answer shows as null in the compared list;
        // both answers must be code 0.
        assertEquals(listOf(0, 0), listOf(codes.poll(10, TimeUnit.SECONDS), codes.poll(10, TimeUnit.SECONDS)))
    }

    @Test
    fun aPageGetsItsLocalImageFromTheSharedStorageButNoFileOfTheApp() {
        val context = RuntimeEnvironment.getApplication()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        val secret = File(context.filesDir, "secret.txt").apply { writeText("token") }
        // local() builds a GET for a subresource of the example page, carrying the file's path in
        // local_image_path. A file on shared storage must get a response with its bytes, and one
        // in the app's files directory must get null.
        fun local(file: File) = shadowOf(webView as WebView).webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/img?local_image_path=" + Uri.encode(file.path))
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertEquals("jpg", local(photo)!!.data.reader().readText())
        assertNull(local(secret))
    }

    @Test
    fun anApkThePageDownloadsIsOfferedForInstallOnceTheDownloadCompletes() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(DownloadManager::class.java)
        // host: Robolectric numbers downloads from 0, the system from 1; the helper polls no id <= 0
        manager.enqueue(DownloadManager.Request(Uri.parse("$server/web/files/none.txt")))
        // host: the provider scan behind getFileProviderAuthority gets no providers in Robolectric
        CommonWebView.setAppProviderAuthority(context.packageName + ".fileProvider")
        // host: a device's external storage root holds Android/data/<pkg>/ (file_paths.xml's external-path);
        // Robolectric keeps the two apart, so the root is set to the one that holds the app's external files
        ShadowEnvironment.setExternalStorageDirectory(context.getExternalFilesDir(null)!!.toPath().parent.parent.parent)
        val url = "$server/web/files/tool.apk"
        send("mtcommand://mtbdownload?action=1&identity=org.example.tool&url=" + Uri.encode(url))
        // The APK helper keys its download ids by url, so waiting for the key yields the id under
        // which Robolectric's DownloadManager recorded the request.
        waitFor { ApkDownloads.downloadIds.containsKey(url) }
        val id = ApkDownloads.downloadIds.getValue(url)
        val request = shadowOf(shadowOf(manager).getRequest(id))
        // the system's part: it writes the file at the request's destination and marks it done
        File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeText("apk") }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below reads the
        // same install intent.
        waitFor { shadowOf(context).peekNextStartedActivity() != null }
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString(), install.data.toString().endsWith("/download/tool.apk"))
    }

    @Test
    fun anApkAFinancePageDownloadsIsOfferedForInstallWhenTheSystemReportsItDone() {
        // the finance pages' container is the one that lets a page download APKs
        val context = RuntimeEnvironment.getApplication()
        val params = LaunchWebParams.Builder("https://example.org/wallet", "").build()
        val page = Robolectric.buildActivity(FinanceWebActivity::class.java,
            Intent(context, FinanceWebActivity::class.java).putExtra("param", params)).setup().get()
        val financeView = page.findViewById<ScrollerWebView>(R.id.webview)!!.webView as WebView
        // Write access is granted before openapp is sent. pendingUrls then maps the new download
        // id to the url, and single() requires exactly one entry for it.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = "$server/web/files/tool.apk"
        shadowOf(financeView).webViewClient.shouldOverrideUrlLoading(financeView,
            "mtcommand://openapp?package=org.example.tool&url=" + Uri.encode(url))
        ShadowLooper.idleMainLooper()
        val id = PageDownloads.pendingUrls.entries.single { it.value == url }.key
        val manager = context.getSystemService(DownloadManager::class.java)
        // The same id is marked successful and sent in ACTION_DOWNLOAD_COMPLETE; the install
        // intent's data must equal the manager's uri for that id.
        shadowOf(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        // the system's part: it tells the app the download is done
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        ShadowLooper.idleMainLooper()
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(manager.getUriForDownloadedFile(id), install.data)
    }

    @Test
    fun downloadOfAMissingFileAndAbortOfAnUnknownOneAnswerErrors() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        // The server answers 404 for the missing file, and the page's reply must carry code 400
        // with "code is 404" in its text. An abort for an id that was never started must answer
        // code 404.
        send("mtcommand://download?contentType=text/plain&src=" + Uri.encode("$server/web/files/none.txt"))
        waitFor { reply().contains("\"code\":400") }
        assertTrue(reply(), reply().contains("code is 404"))
        send("mtcommand://abortDownload?id=" + Uri.encode("$server/web/files/none.txt"))
        assertTrue(reply(), reply().contains("\"code\":404"))
    }

    @Test
    fun uploadThroughTheAppsUploadClientReachesTheUploadServer() {
        // initSdk2 hands the container its upload and video handler (without it uploadFile2 answers 403)
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        // Each byte is (index × 7) cut to a byte, so index 37 gives 259, stored as 3; the server's
        // copy must match all 3000 bytes exactly.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "clip.gz").apply { writeBytes(bytes) }
        // uploadFile2 answers at once with a taskId. fileUploadObserver with that id then reports
        // until statusCode appears, and its totalBytesSent must equal the file's 3000 bytes.
        send("mtcommand://uploadFile2?appKey=photo&type=photo&extension=gz&filePath=" + Uri.encode(file.path))
        val taskId = Regex("\"taskId\":\"([^\"]+)\"").find(reply())!!.groupValues[1]
        send("mtcommand://fileUploadObserver?taskId=$taskId")
        waitFor { reply().contains("statusCode") }
        assertTrue(reply(), reply().contains("\"statusCode\":200") && reply().contains("\"totalBytesSent\":3000"))
        assertTrue(UploadRoutes.FILES.values.any { it.contentEquals(bytes) })
    }
}
