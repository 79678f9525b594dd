/*
 * Returns FileDownloadHttpClient.httpClient on every invocation instead of constructing its own
 * OkHttpClient.
 */
package com.renvozo.lib.videocache3.chain

import com.renvozo.lib.videocache3.http.FileDownloadHttpClient

import okhttp3.OkHttpClient

internal object HttpClientInitializer : () -> OkHttpClient {

    override fun invoke(): OkHttpClient = FileDownloadHttpClient.httpClient
}
