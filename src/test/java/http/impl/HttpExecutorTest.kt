package http.impl

import http.callback.HttpCallback
import http.model.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.LocalServer
import stubs.server.NetRoutes
import java.io.File

/** The HTTP executor that the WeChat API calls go through (HttpExecutorProxy). */
@RunWith(RobolectricTestRunner::class)
class HttpExecutorTest {

    private val events = ArrayList<String>()

    private val callback = object : HttpCallback() {
        override fun onError(url: String, startTime: Long, errCode: Int, e: Exception?) {
            events.add("error $errCode")
        }

        override fun onResponse(url: String, startTime: Long, response: String): Boolean {
            events.add("response $response")
            return true
        }

        override fun onProgress(url: String, startTime: Long, progress: Int) {
            if (progress == 50) events.add("progress 50")
        }

        override fun onStart() {
            events.add("start")
        }
    }

    @Test
    fun batchSendsFilesAsFormsInOrderAndStopsAtTheFirstFailure() {
        val server = LocalServer.start()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "a.txt").apply { writeText("hello") }
        HttpExecutorProxy.getInstance().executeSync(
            callback,
            HttpRequest("$server/net/echo", hashMapOf<String, Any>("file" to file, "n" to "1")),
            HttpRequest("$server/net/echo", null)
        )
        // the file goes as a multipart form; the first of two requests reports up to half the batch
        assertTrue(NetRoutes.echoed[0], NetRoutes.echoed[0].contains("hello") && NetRoutes.echoed[0].contains("name=\"n\""))
        assertEquals(listOf("progress 50", "response {\"method\":\"POST\"", "response {\"method\":\"GET\"", "start"),
            events.map { it.substringBefore(",") })

        events.clear()
        HttpExecutorProxy.getInstance().executeSync(
            callback, HttpRequest("http://127.0.0.1:1/none", null), HttpRequest("$server/net/echo", null)
        )
        // no answer: error with status 0, the rest of the batch is not sent and onStart not called
        assertEquals(listOf("error 0"), events)
        assertEquals(2, NetRoutes.echoed.size)
    }
}
