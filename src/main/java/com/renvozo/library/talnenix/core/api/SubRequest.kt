/*
 * Runs subscription API calls on top of BaseFormUrlEncodedRequest. The base class gets the call's
 * parameters through getCommonParams, which goes to getParams and by default to buildParams, the
 * one a subclass usually overrides. createBaseParams adds the OS and privacy fields, signParams
 * computes the sig, and addHeaders goes through prepareRequest to add the access token. The public
 * run methods launch the base request on a background coroutine, and onSuccess and onError post
 * the result to the main looper. The access token and the privacy flag live in the companion, so
 * every instance shares them from the moment they are set.
 */
package com.renvozo.library.talnenix.core.api

import android.os.Handler
import android.os.Looper
import app.subscription.base.coroutine.CoroutineDispatchers
import com.renvozo.library.talnenix.TalneNix
import kotlinx.coroutines.launch
import okhttp3.Request
import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * A subscription API call: its parameters (getParams/buildParams) and report name (getTag/apiName)
 * come from the subclass; it runs off the main thread and answers its callback on the main thread.
 */
abstract class SubRequest(apiPath: String) : BaseFormUrlEncodedRequest(apiPath) {

    /**
     * By default this is a fresh map from buildParams, which is empty unless a subclass fills it.
     */
    open fun getParams(): MutableMap<String, String> = buildParams()

    open fun buildParams(): MutableMap<String, String> = HashMap()

    open fun getTag(): String = apiName()

    /**
     * Empty unless overridden, so getTag is empty too when a subclass overrides neither method.
     */
    open fun apiName(): String = ""

    /** Adds the headers that every call carries; subclasses add their own after these. */
    open fun prepareRequest(requestBuilder: Request.Builder) {
        val token = userIdAccessToken
        // A null or empty token adds no Access-Token header at all.
        if (!token.isNullOrEmpty()) {
            requestBuilder.header("Access-Token", token)
        }
    }

    override fun getCommonParams(): Map<String, String> = getParams()

    /**
     * The shared flag defaults to true, so a call carries privacy_control=1 until
     * setPrivacyControl(false) is called.
     */
    override fun createBaseParams(): HashMap<String, String> =
        hashMapOf("os_type" to "android", "privacy_control" to if (privacyControl) "1" else "0")

    /** The signature: MD5 over the parameters sorted by key. */
    override fun signParams(mapParam: Map<String, String>): HashMap<String, String> {
        // Keys are sorted in natural String order, so {b=2, a=1} yields the text "a=1&b=2".
        // Uppercase keys sort before lowercase ones.
        val text = mapParam.toSortedMap().entries.joinToString("&") { it.key + "=" + it.value }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        // Each digest byte becomes two lowercase hex digits, which gives a 32-character sig.
        return hashMapOf("sig" to digest.joinToString("") { "%02x".format(it) })
    }

    override fun addHeaders(requestBuilder: Request.Builder) {
        prepareRequest(requestBuilder)
    }

    /**
     * execute and submit differ only in the fourth flag passed to request, and executeWithOption
     * passes the caller's sign choice as the fifth.
     */
    fun <T> execute(callback: TalneNix.ResultCallback<T>, dataType: Class<T>) {
        CoroutineDispatchers.backgroundScope().launch { request(null, callback, dataType, false, false) }
    }

    fun <T> submit(callback: TalneNix.ResultCallback<T>, dataType: Class<T>) {
        CoroutineDispatchers.backgroundScope().launch { request(null, callback, dataType, true, false) }
    }

    fun <T> executeWithOption(callback: TalneNix.ResultCallback<T>, dataType: Class<T>, isNeedSign: Boolean) {
        CoroutineDispatchers.backgroundScope().launch { request(null, callback, dataType, false, isNeedSign) }
    }

    /**
     * executeGet passes false to agencyRequest and executePost passes true.
     */
    fun executeGet(callback: TalneNix.CommandCallback) {
        CoroutineDispatchers.backgroundScope().launch { agencyRequest(callback, false) }
    }

    fun executePost(callback: TalneNix.CommandCallback) {
        CoroutineDispatchers.backgroundScope().launch { agencyRequest(callback, true) }
    }

    override fun <T> onSuccess(
        params: HashMap<String, String>,
        listData: T,
        callback: WeakReference<TalneNix.ResultCallback<T>>?,
        callbackN: TalneNix.ResultCallback<T>?,
        timeCostMs: Long,
        body: String?
    ) {
        // Posting to the main handler makes the callbacks run on the main thread, although the
        // request ran on a background coroutine.
        mainHandler.post { SubRequestSuccessCallback(callback, listData, callbackN).invoke() }
    }

    override fun <T> onError(
        params: HashMap<String, String>,
        error_code: String,
        message: String,
        callback: WeakReference<TalneNix.ResultCallback<T>>?,
        callbackN: TalneNix.ResultCallback<T>?,
        timeCostMs: Long
    ) {
        // SubRequestFailCallback takes a star-projected reference, hence the unchecked cast of the
        // typed weak reference.
        @Suppress("UNCHECKED_CAST")
        mainHandler.post {
            SubRequestFailCallback(callback as WeakReference<TalneNix.ResultCallback<*>>?, error_code, message, callbackN).invoke()
        }
    }

    companion object {
        /**
         * One handler on the main looper, shared by every request instance.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Written only by the setter below and read by prepareRequest on each call.
         */
        private var userIdAccessToken: String? = null
        private var privacyControl = true

        @JvmStatic
        fun setUserIdAccessToken(token: String?) {
            userIdAccessToken = token
        }

        @JvmStatic
        fun setPrivacyControl(privacyControl: Boolean) {
            this.privacyControl = privacyControl
        }
    }
}
