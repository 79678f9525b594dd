/*
 * Builds Retrofit service proxies over OkHttp clients with 3 s connect, 8 s read and 4 s write
 * timeouts. createService builds a fresh client and Retrofit on every call, adding the refresh,
 * access-token and sign interceptors, while getService reuses a Retrofit cached per host that
 * createRetrofit builds with no interceptors. In both paths the finished OkHttpClient.Builder is
 * stored in a MethodCallInfo describing its build() call, and the client is whatever
 * BuilderInvokeProxy.invoke returns, cast to OkHttpClient.
 */
package account.network

import app.aspect.AspectHandler
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import proxy.invoke.Interception
import proxy.invoke.MethodCallInfo
import java.util.concurrent.TimeUnit

object RetrofitProvider {

    /**
     * Cache of Retrofit instances keyed by base URL; only createRetrofit writes to it.
     */
    val services = HashMap<String, Retrofit>()

    @Synchronized
    fun <T> createService(host: String, clazz: Class<T>): T {
        val builder = Retrofit.Builder()
        // Application interceptors run in the order added, so RefreshTokenInterceptor is outermost
        // and its proceed calls pass through the other two.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .readTimeout(8000L, TimeUnit.MILLISECONDS)
            .writeTimeout(4000L, TimeUnit.MILLISECONDS)
            .addInterceptor(RefreshTokenInterceptor())
            .addInterceptor(AccessTokenInterceptor())
            .addInterceptor(SignInterceptor())
        val callInfo = MethodCallInfo(
            arrayOf(),
            "build",
            arrayOf<Class<*>>(Void.TYPE),
            OkHttpClient::class.java,
            false,
            false,
            true
        ).apply {
            that = okHttpClient
            callerClass = "com.renvozo.library.account.api.RetrofitService"
            callerPackage = "com.renvozo.library.account.api"
            callerMethod = "build"
            descriptor = "()Lokhttp3/OkHttpClient;"
            methodName = "okhttp3.OkHttpClient\$Builder"
        }
        // If the proxy returns anything other than an OkHttpClient, this cast throws
        // ClassCastException.
        builder.client(BuilderInvokeProxy(callInfo).invoke() as OkHttpClient)
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.baseUrl(host)
        // Nothing is cached here, so each call pays for a new client and Retrofit.
        return builder.build().create(clazz)
    }

    fun createRetrofit(host: String): Retrofit {
        val builder = Retrofit.Builder()
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .readTimeout(8000L, TimeUnit.MILLISECONDS)
            .writeTimeout(4000L, TimeUnit.MILLISECONDS)
        val callInfo = MethodCallInfo(
            arrayOf(),
            "build",
            arrayOf<Class<*>>(Void.TYPE),
            OkHttpClient::class.java,
            false,
            false,
            true
        ).apply {
            that = okHttpClient
            callerClass = "com.renvozo.library.account.api.RetrofitService"
            callerPackage = "com.renvozo.library.account.api"
            callerMethod = "build"
            descriptor = "()Lokhttp3/OkHttpClient;"
            methodName = "okhttp3.OkHttpClient\$Builder"
        }
        builder.client(BuilderInvokeProxy(callInfo).invoke() as OkHttpClient)
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.baseUrl(host)
        val retrofit = builder.build()
        // Overwrites any earlier entry for the same host.
        services[host] = retrofit
        return retrofit
    }

    @Synchronized
    fun <T> getService(host: String, clazz: Class<T>): T {
        // Example: the first call for a host builds and caches a Retrofit; later calls for that
        // host reuse it and only create a new service proxy.
        val retrofit = services[host] ?: createRetrofit(host)
        return retrofit.create(clazz)
    }

    open class BuilderInvokeProxy(callInfo: MethodCallInfo) : Interception(callInfo) {

        /**
         * Builds the OkHttp client from the builder that getThat() returns.
         */
        override fun proceed(): Any? {
            return (getThat() as OkHttpClient.Builder).build()
        }

        /**
         * Hands this proxy to AspectHandler.interceptCall and returns its result.
         */
        override fun redirect(): Any? {
            return AspectHandler.interceptCall(this)
        }
    }
}
