package http.encrypt

import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.httpencrypt.HttpClient
import com.renvozo.library.httpencrypt.list.UrlEncryptListResponsibility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.LocalServer
import stubs.server.NetRoutes

/** Requests through the app's OkHttp clients pass the encryption interceptor. */
@RunWith(RobolectricTestRunner::class)
class HttpEncryptTest {

    @Test
    fun initSdk2StartsEncryptionAndListedRequestsStillReachTheServer() {
        val server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        assertTrue(initialized)

        // the list comes from the server, asked for with the app's package
        // the first lookup starts the fetch, which answers on OkHttp's thread
        var path = UrlEncryptListResponsibility.findEncryptPath("POST", "$server/net/echo")
        val deadline = System.currentTimeMillis() + 30000
        while (path == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            path = UrlEncryptListResponsibility.findEncryptPath("POST", "$server/net/echo")
        }
        assertNotNull(path)
        assertTrue(path!!.fields.body)
        assertTrue(NetRoutes.listRequests.contains(app.packageName))
        assertNull(UrlEncryptListResponsibility.findEncryptPath("GET", "$server/net/echo"))

        // the SDK's client is built through AspectHandler, which adds the interceptor once
        val client = HttpClient.getOrCreateClient()
        assertEquals(1, client.interceptors.count { it is EncryptInterceptor })
        val body = "{\"a\":1}"
        val response = client.newCall(
            Request.Builder().url("$server/net/echo?x=1")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute()
        // without the app's public key the packing fails, and the original request goes out
        assertEquals(200, response.code)
        assertEquals(body, NetRoutes.echoed.last())
    }

    @Test
    fun requestsPassUntouchedBeforeInitAndWhenAlreadyPacked() {
        val server = LocalServer.start()
        initialized = false
        val client = OkHttpClient.Builder().addInterceptor(EncryptInterceptor()).build()
        val packed = Request.Builder().url("$server/net/echo").header("X-Cipher-Suite", "x")
            .post("p".toRequestBody(null)).build()
        assertEquals(200, client.newCall(packed).execute().code)
        assertEquals("p", NetRoutes.echoed.last())
        assertNull(packRequest("POST", "$server/unlisted", null, emptyMap()))
        assertEquals("https://h/p", stripQuery("https://h/p?q=1"))
    }
}
