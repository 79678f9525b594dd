/*
 * Lazily builds one shared OkHttpClient from the two timeout settings and offers a shared Gson
 * instance. The builder's build() call is not made directly: it is wrapped in a BuilderCall, so
 * AspectHandler.interceptCall can take part in producing the client.
 */
package com.renvozo.library.httpencrypt

import app.aspect.AspectHandler
import proxy.invoke.Interception
import proxy.invoke.MethodCallInfo
import com.google.gson.Gson
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClient {

    // 连接超时
    var connectTimeout: Long = 3000


    // 读取超时
    var readTimeout: Long = 5000

    /**
     * Cached client; it is volatile so the unsynchronized null check can see a client published by
     * another thread.
     */
    @Volatile
    private var okHttpClient: OkHttpClient? = null

    val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun getOrCreateClient(): OkHttpClient {
        // The timeouts are read only here, on first creation; changing connectTimeout or
        // readTimeout later does not reach an existing client.
        if (null == okHttpClient) {
            synchronized(HttpClient::class) {
                val okHttpBuilder = OkHttpClient.Builder()
                okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                // build() 经由拦截器执行
                val callInfo = MethodCallInfo(
                    arrayOf<Any>(),
                    "",
                    arrayOf<Class<*>>(),
                    OkHttpClient::class.java,
                    false,
                    false,
                    true
                )
                // The builder is stored as the call's target, so proceed() can cast that back and
                // call build() on it.
                callInfo.that = okHttpBuilder
                callInfo.callerClass = "com.renvozo.library.httpencrypt.HttpClient"
                callInfo.callerPackage = "com.renvozo.library.httpencrypt"
                callInfo.callerMethod = "build"
                callInfo.descriptor = ""
                callInfo.methodName = "okhttp3.OkHttpClient\$Builder"
                // Whatever invoke() returns becomes the cached client; a null result makes the !!
                // below throw.
                okHttpClient = BuilderCall(callInfo).invoke() as OkHttpClient?
            }
        }
        return okHttpClient!!
    }

    /**
     * proceed() performs the real build on the builder held in that; redirect() hands this call to
     * AspectHandler.interceptCall and returns its result.
     */
    class BuilderCall(callInfo: MethodCallInfo) : Interception(callInfo) {

        override fun proceed(): Any {
            return (that as OkHttpClient.Builder).build()
        }

        override fun redirect(): Any {
            return AspectHandler.interceptCall(this)
        }
    }
}
