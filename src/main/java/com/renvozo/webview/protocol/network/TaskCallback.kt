/*
 * Keeps the latest upload state of one task (status, bytes sent, HTTP code, message) and passes it
 * to listener lambdas. onComplete receives each raw result and either forwards it through
 * notifyProgress or, when a response text and a url are present, sends a follow-up HTTP request on
 * the IO dispatcher and reports that response instead. A listener is dropped once it returns true,
 * and finish sends 510 to every remaining listener and then clears them. State is shared across
 * threads, so the methods that touch it are synchronized.
 */
package com.renvozo.webview.protocol.network

import app.webview.media.GsonUtil
import app.webview.media.WebViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class TaskCallback(val params: UploadFileParams) {

    val taskId = params.taskId

    /**
     * Each listener takes (status, bytesSent, httpCode, message) and returns true when it should
     * be removed.
     */
    private val listeners = ArrayList<(Int, Long, Int, String?) -> Boolean>()
    private var status = 0
    private var httpCode = 200
    private var bytesSent: Long = 0
    private var fileLength: Long = 0
    private var message: String? = null

    private var lastReportTime: Long = 0
    private var finished: Boolean = false
    private var reported: Boolean = false


    init {
        // Read once at construction; a missing file gives length 0.
        fileLength = File(params.filePath).length()
    }

    @Synchronized
    fun addListener(report: Boolean, listener: (Int, Long, Int, String?) -> Boolean) {
        // A listener added after any report first gets the last state replayed; with report false
        // it gets only this replay and is not kept.
        if (reported) {
            listener.invoke(status, bytesSent, httpCode, message)
        }
        if (report) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun finish() {
        // upload checks this flag only before it starts, so a request already in flight still
        // reports.
        finished = true
        listeners.forEach {
            it.invoke(510, bytesSent, httpCode, message)
        }
        listeners.clear()
    }

    @Synchronized
    fun notifyProgress(state: Int, bytesSent: Long, httpCode: Int, message: String?) {
        this.status = state
        this.bytesSent = bytesSent
        this.httpCode = httpCode
        this.message = message
        this.reported = true

        // Throttles progress: a status-0 report below full length is skipped if it comes within
        // timeInterval ms of the last delivered one (interval 200, last at 1000, now 1150:
        // skipped). The fields above are still updated, so a later replay sees the newest values.
        if (status == 0 && bytesSent != fileLength) {
            if (System.currentTimeMillis() - lastReportTime < params.timeInterval) return
        }

        lastReportTime = System.currentTimeMillis()
        // Removals are collected first so the list is not changed while it is being iterated.
        val removeList = ArrayList<(Int, Long, Int, String?) -> Boolean>()
        listeners.forEach {
            val result = it.invoke(status, bytesSent, httpCode, message)
            if (result) {
                removeList.add(it)
            }
        }
        listeners.removeAll(removeList)
    }

    fun onComplete(status: Int, bytesSent: Long, httpCode: Int, responseText: String?) {
        if (status == 0) {
            // With no response text, a report at exactly the file length is dropped here.
            if (responseText == null) {
                if (bytesSent != fileLength) {
                    notifyProgress(status, bytesSent, httpCode, responseText)
                }
            } else {
                if (params.url == null || params.url!!.isEmpty()) {
                    notifyProgress(status, bytesSent, httpCode, responseText)
                } else {
                    // The request runs off the caller's thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        upload(responseText)
                    }
                }
            }
        } else {
            notifyProgress(status, bytesSent, httpCode, responseText)
        }
    }

    private fun upload(responseText: String?) {
        if (finished) return

        val requestBuilder = Request.Builder().url(params.url!!)
        params.header?.forEach { (key, value) ->
            if (value == null) return@forEach

            requestBuilder.addHeader(key, value)
        }

        // formMap mirrors the form fields so the same data can be sent as JSON.
        val formMap = HashMap<String, String>()
        var formBuilder = FormBody.Builder()

        params.formData?.forEach { (key, value) ->
            if (value == null) return@forEach
            formMap[key] = value
            formBuilder = formBuilder.add(key, value)
        }
        if (responseText != null) {
            // The response text goes under "data" and overwrites any formData entry of that name
            // in the map.
            formMap["data"] = responseText
            formBuilder = formBuilder.add("data", responseText)
        }

        when {
            "POST" == params.method -> {
                val contentType = params.header?.get("Content-Type")
                // A POST whose Content-Type contains application/json sends JSON; any other POST
                // sends a URL-encoded form. PUT always sends JSON, and any other method sends no
                // body.
                val body = if (contentType?.contains("application/json") == true) {
                    RequestBody.create(null, GsonUtil.gson.toJson(formMap))
                } else {
                    formBuilder.build()
                }
                requestBuilder.post(body)
            }
            "PUT" == params.method -> {
                val body = RequestBody.create(null, GsonUtil.gson.toJson(formMap))
                requestBuilder.put(body)
            }
        }

        try {
            val client = OkHttpClient.Builder().apply {
                // The default timeout of 0 means OkHttp applies no limit.
                connectTimeout(params.timeout, TimeUnit.MILLISECONDS)
                writeTimeout(params.timeout, TimeUnit.MILLISECONDS)
                readTimeout(params.timeout, TimeUnit.MILLISECONDS)
            }.build()

            val response = client.newCall(requestBuilder.build()).execute()
            // Reports the full file length, so the throttle never skips it; the server body
            // becomes the message.
            notifyProgress(0, fileLength, response.code, response.body?.string())
        } catch (e: Exception) {
            WebViewUtils.logError("CommonWebView", e.toString(), e)
            // On failure, status 400 and HTTP code 0 are reported, with the exception text
            // appended to the original response text.
            notifyProgress(400, fileLength, 0, responseText + e)
        }
    }

}
