/*
 * Keeps the latest id announced by broadcast and exposes it as IdInfo. A broadcast with one of
 * three accepted actions carries a JSON string, and its "mId" field replaces the stored gid; other
 * intents, or intents without an action, are only logged. The volatile gid is the only shared
 * state, and currentGid and every GidInfoSource read it directly without caching.
 */
package com.renvozo.library.datafinder.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import lib.core.analytics.sdk.content.context.TrackingContext
import lib.core.analytics.sdk.content.info.IdInfo
import lib.core.analytics.sdk.content.info.IdInfoProvider
import lib.core.analytics.util.log.Logger

import org.json.JSONObject

object FakerGidProvider : BroadcastReceiver(), IdInfoProvider {

    private const val TAG = "FakerGidProvider"

    @Volatile
    private var gid: String? = null

    fun currentGid(): String? = gid

    /**
     * Both arguments are ignored; the returned object reads gid on each access, so it reflects
     * broadcasts received after this call.
     */
    override fun provideIdInfo(info: TrackingContext?, uniqueAnd: Boolean): IdInfo {
        return GidInfoSource()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            Logger.instance.warn(TAG, "unknown intent enter: $intent")
            return
        }
        val action = intent.action ?: run {
            Logger.instance.warn(TAG, "unknown intent enter: $intent")
            return
        }
        when (action) {
            "com.renvozo.library.analytics.gid.GID_INFO_CHANGED", "T_GID_INFO_CHANGED_EVENT", "SOLO_GID_INFO_CHANGED_EVENT" -> {
                try {
                    // every supported action carries its payload under the same extra key
                    val gidInfo = JSONObject(intent.getStringExtra("T_GID_INFO_CHANGED_EVENT"))
                    synchronized(this) {
                        // getString throws if "mId" is absent, so a malformed payload leaves the
                        // previous gid in place.
                        gid = gidInfo.getString("mId")
                    }
                    Logger.instance.debug(TAG, "get info=$gidInfo")
                } catch (t: Throwable) {
                    Logger.instance.error(TAG, "", t)
                }
            }
            else -> Logger.instance.warn(TAG, "unknown intent enter: $intent")
        }
    }

    class GidInfoSource : IdInfo {
        override val id: String?
            get() = gid

        /**
         * A null or empty gid reports 0; any non-empty value reports 1.
         */
        override val status: Int
            get() = if (TextUtils.isEmpty(gid)) 0 else 1
    }
}
