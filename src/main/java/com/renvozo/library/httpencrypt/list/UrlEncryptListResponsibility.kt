/*
 * Keeps a host-keyed table of encryption rules and answers whether a given method and URL must be
 * encrypted. The rules are loaded first from SharedPreferences and then refreshed from the
 * network. Call initialize before the first lookup: without preferences the cache step is skipped,
 * and packageName and appSignature are sent as null. The first ensureLoaded call loads the cache,
 * marks the object initialized and starts a fetch. After that, refreshIfStale fetches again once
 * updateIntervalMillis has passed since the last request, and each fetch result replaces the whole
 * table and overwrites the cached response.
 */
package com.renvozo.library.httpencrypt.list

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import http.encrypt.getVersionName
import http.encrypt.configString
import http.encrypt.debugLog
import url.encrypt.UrlWhiteListFetcher
import com.renvozo.library.httpencrypt.HttpClient

object UrlEncryptListResponsibility {

    @Volatile
    private var initialized = false

    /**
     * The server's updateSeconds replaces this value; zero or negative values fall back to one
     * minute.
     */
    private var updateIntervalMillis: Long = 1 * 60 * 1000L // 1分钟

    /**
     * Set when a fetch starts, so the next refresh is measured from the request, whatever its
     * outcome.
     */
    private var lastRequestTime: Long = 0L

    private var appSignature: String? = null
    private var packageName: String? = null

    private var hostEntities: Map<String, UrlEncryptEntity>? = null

    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun refreshIfStale() {
        if (debugLog) {
            Log.d("", "LoadEncryptApiList check ${SystemClock.elapsedRealtime() - lastRequestTime} $updateIntervalMillis")
        }
        // With a 60000 ms interval, a call 59000 ms after the last request does nothing and a call
        // at 60000 ms fetches; before ensureLoaded has run, nothing is fetched.
        if (SystemClock.elapsedRealtime() - lastRequestTime >= updateIntervalMillis) {
            if (initialized) {
                fetchFromNetwork()
            }
        }
    }

    @JvmStatic
    fun initialize(context: Context) {
        packageName = context.packageName
        // appSignature receives the value of getVersionName(context), which is sent as the second
        // argument of requestEncryptList.
        appSignature = getVersionName(context)
        preferences = context.getSharedPreferences("HttpEncrypt", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun ensureLoaded() {
        if (initialized) return
        // The second check under the lock means concurrent first calls load the cache once; only
        // the caller that sets initialized goes on to the network fetch, outside the lock.
        synchronized(javaClass) {
            if (initialized) return
            loadFromCache()
            initialized = true
        }
        fetchFromNetwork()
    }

    @JvmStatic
    fun findEncryptPath(method: String, url: String): UrlEncryptPath? {
        ensureLoaded()
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host
        // Host lookup is an exact key match; a null host or a table that has not been loaded gives
        // null.
        val entity = hostEntities?.get(host)
        entity?.let {
            var path = uri.path ?: ""
            it.paths ?: return null
            // An http URL matches only when its host entry sets enable_http; other schemes are not
            // checked here.
            if (scheme == "http" && !it.enableHttp) {
                // 如果是http请求，但是没有配置http加密，则不进行加密处理
                return null
            }
            if (path.isNotEmpty() && !path.startsWith("/")) {
                path = "/$path"
            }
            // Path and method must both equal the rule exactly, with no case folding; the first
            // match is returned.
            return it.paths.find { item -> item.path == path && item.method == method }
        }
        return null
    }

    @Synchronized
    fun loadFromCache() {
        val preferences = preferences ?: return
        val cacheResponse = preferences.getString("UrlEncryptApiList", null) ?: return
        if (TextUtils.isEmpty(cacheResponse)) return
        try {
            val encryptResponse = HttpClient.gson.fromJson<UrlEncryptResponse>(cacheResponse, UrlEncryptResponse::class.java)
            // For example, updateSeconds 300 gives 300000 ms, while 0 resets the interval to one
            // minute.
            updateIntervalMillis = encryptResponse.updateSeconds * 1000L
            if (updateIntervalMillis <= 0) updateIntervalMillis = 60 * 1000L
            val encryptUrls = encryptResponse.encryptUrls ?: emptyArray()
            if (debugLog) Log.w("", "loadFromCache size ${encryptUrls.size}")
            storeEntities(encryptUrls)
        } catch (e: Exception) {
            if (debugLog) Log.w("", "loadFromCache parse error", e)
        }
    }

    fun fetchFromNetwork() {
        // Stamped before the request, so refreshIfStale does not start another fetch while this
        // one is pending.
        lastRequestTime = SystemClock.elapsedRealtime()
        UrlWhiteListFetcher.requestEncryptList(
            packageName,
            appSignature,
            configString
        ) { seconds, entities, response ->
            Log.d("", "loadFromNetwork updateSeconds $seconds")
            // The callback updates the interval, then swaps in the new table, then caches the raw
            // response for the next loadFromCache.
            updateIntervalMillis = seconds * 1000L
            if (updateIntervalMillis <= 0) updateIntervalMillis = 60 * 1000L
            storeEntities(entities)
            saveToCache(response)
        }
    }

    @Synchronized
    fun saveToCache(responseStr: String) {
        val preferences = preferences ?: return
        // The raw response string is stored so loadFromCache can parse it as UrlEncryptResponse;
        // apply() writes asynchronously.
        preferences.edit().putString("UrlEncryptApiList", responseStr).apply()
    }

    /**
     * Builds a fresh map rather than mutating the old one; when two entries share a host, the
     * later one wins.
     */
    private fun storeEntities(entities: Array<UrlEncryptEntity>) {
        hostEntities = mutableMapOf<String, UrlEncryptEntity>().apply {
            entities.forEach {
                put(it.host, it)
            }
        }
    }
}
