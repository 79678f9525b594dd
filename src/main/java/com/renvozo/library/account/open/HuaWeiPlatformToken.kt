/*
 * Packs a HuaWei sign-in result into a JSON object and returns it Base64-encoded as the platform
 * access token, logging both forms when the debug level is not NONE.
 */
package com.renvozo.library.account.open

import android.util.Base64
import com.renvozo.library.account.util.MeltaZaLog
import org.json.JSONObject

data class HuaWeiPlatformToken(
    val idToken: String,
    val appId: String,
    val unionId: String,
    val displayName: String,
    val avatar: String?
) : PlatformToken() {

    override fun getAccessToken(): String {
        val args = JSONObject()
        args.put("id_token", idToken)
        args.put("aud", appId)
        args.put("union_id", unionId)
        args.put("display_name", displayName)
        // A null avatar leaves the key out entirely.
        avatar?.let {
            args.put("avatar", it)
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("HuaWei getAccessToken json:$args")
        }
        // Base64.DEFAULT wraps lines, so the token may contain newlines.
        return Base64.encodeToString(args.toString().toByteArray(), Base64.DEFAULT).apply {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.logDebug("HuaWei getAccessToken: \n $this")
            }
        }
    }
}
