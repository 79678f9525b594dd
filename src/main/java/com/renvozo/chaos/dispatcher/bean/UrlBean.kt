/*
 * One dispatch URL entry with a ttl in seconds and the time it was parsed. parse checks the URL
 * with URI.create and stamps updateTime with the current time, and isOutOfDate compares that stamp
 * plus the ttl with now.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep
import androidx.annotation.Nullable

import app.log.ChaosLog

import java.io.Serializable
import java.net.URI

import org.json.JSONObject

@Keep
class UrlBean() : Serializable {

    var url: String? = null
    var ttl = 0

    var url_prefix: String? = null

    @Nullable
    var updateTime: String? = null

    constructor(url: String, ttl: Int, urlPrefix: String, updateTime: String) : this() {
        this.url = url
        this.ttl = ttl
        url_prefix = urlPrefix
        this.updateTime = updateTime
    }

    /**
     * Example: updateTime "1000000" with ttl 60 expires after 1060000 ms. A null updateTime counts
     * as 0, and a non-numeric one makes toLong throw NumberFormatException.
     */
    val isOutOfDate: Boolean
        get() {
            val updateTimeLong: Long = updateTime?.toLong() ?: 0
            return updateTimeLong + ttl * 1000 < System.currentTimeMillis()
        }

    override fun toString(): String {
        return "url = $url , ttl = $ttl  , updateTime = $updateTime , outOfDate $isOutOfDate , url_prefix $url_prefix"
    }

    companion object {

        private const val FIELD_URL = "url"

        private const val FIELD_TTL = "ttl"

        private const val FIELD_URL_PREFIX = "url_prefix"

        fun parse(jsonObject: JSONObject): UrlBean? {
            jsonObject.optString(FIELD_URL)?.trim()?.apply {
                try {
                    URI.create(this)
                    val ttl: Int = jsonObject.optInt(FIELD_TTL)
                    val urlPrefix: String = jsonObject.optString(FIELD_URL_PREFIX)
                    // The ttl counts from the moment the response is parsed, not from any time in
                    // the payload.
                    val updateTime: String = System.currentTimeMillis().toString()
                    return UrlBean(this, ttl, urlPrefix, updateTime)
                } catch (t: Throwable) {
                    ChaosLog.warn("parse gslb result error:" + t.message)
                }
            }
            return null
        }
    }
}
