/*
 * Creates one shared OkHttpClient on first use and hands out calls from it, so every request made
 * through newCall uses the same connection pool, protocols and timeouts.
 */
package com.renvozo.lib.videocache3.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import java.util.concurrent.TimeUnit

internal object FileDownloadHttpClient {

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .writeTimeout(5000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    fun newCall(request: Request): Call {
        return httpClient.newCall(request)
    }

}
