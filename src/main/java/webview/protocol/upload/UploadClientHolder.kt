/*
 * Builds an OkHttpClient when the object is first used, with a 2000 ms connect timeout and 4000 ms
 * write and read timeouts. build() is not called directly: it is wrapped in a MethodCallInfo and
 * run as a BuildInterception. Its redirect hands the call to AspectHandler, and its proceed
 * performs the real Builder.build().
 */
package webview.protocol.upload

import proxy.invoke.Interception
import proxy.invoke.MethodCallInfo
import app.aspect.AspectHandler
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient

internal object UploadClientHolder {
    val clients = HashMap<String, Job>()

    init {
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(2000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.writeTimeout(4000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.readTimeout(4000L, TimeUnit.MILLISECONDS)
        // build() is routed through the aspect interception
        val callInfo = MethodCallInfo(arrayOf<Any>(), "", arrayOf<Class<*>>(), OkHttpClient::class.java, false, false, true)
        // setThat supplies the object that proceed casts to OkHttpClient.Builder and builds. If it
        // is not a builder, that cast throws.
        callInfo.setThat(okHttpBuilder)
        callInfo.setCallerClass("com.renvozo.webview.protocol.network.InternalUploadManager")
        callInfo.setCallerPackage("com.renvozo.webview.protocol.network")
        callInfo.setMethodName("build")
        callInfo.setDescriptor("")
        callInfo.setMethodName("okhttp3.OkHttpClient\$Builder")
        BuildInterception(callInfo).invoke()
    }

    class BuildInterception(callInfo: MethodCallInfo) : Interception(callInfo) {
        override fun proceed(): Any? {
            return (that as OkHttpClient.Builder).build()
        }

        override fun redirect(): Any? {
            return AspectHandler.interceptCall(this)
        }
    }
}
