/*
 * Persists config, etag, redeem prefix and prefix time in one private SharedPreferences file, each
 * stored as Base64 text under a short key. loadConfig, loadRedeemPrefix and loadPrefixTime first
 * check an older plain key. When a value is found there, it is re-saved in encoded form, the plain
 * key is removed, and the plain value is returned. Otherwise the short key is decoded. Save
 * methods only write the encoded form, each through an asynchronous apply.
 */
package app.subscription.util

import android.content.Context
import android.util.Base64

internal object ConfigCache {
    /**
     * Encodes the UTF-8 bytes; Base64.DEFAULT wraps lines and appends a newline, which decode
     * accepts back.
     */
    fun Base64Encode(source: String): String {
        return Base64.encodeToString(source.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }

    /**
     * An empty input decodes to an empty string, so a missing key loads as empty; malformed input
     * throws IllegalArgumentException.
     */
    fun Base64Decode(source: String): String {
        return String(Base64.decode(source, Base64.DEFAULT), Charsets.UTF_8)
    }

    fun loadConfig(context: Context): String {
        var value = context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE)
            .getString("config_all", "").toString()
        // A plain config_all value is moved to c_a in encoded form, so later calls skip this
        // branch and read the encoded copy.
        if (value.isNotEmpty()) {
            saveConfig(context, value)
            context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().remove("config_all").apply()
            // The plain value is returned as read, without an encode and decode round trip.
            return value
        }
        value = Base64Decode(context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).getString("c_a", "").toString())
        return value
    }

    fun loadEtag(context: Context): String {
        var value = context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE)
            .getString("config_etag", "").toString()
        if (value.isNotEmpty()) {
            saveConfig(context, value)
            context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().remove("config_etag").apply()
            return value
        }
        // Without a plain value, the etag is decoded from c_e, the key saveEtag writes.
        value = Base64Decode(context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).getString("c_e", "").toString())
        return value
    }

    fun loadRedeemPrefix(context: Context): String {
        var value = context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE)
            .getString("redeem_prefix", "").toString()
        // Same move as loadConfig: redeem_prefix is copied, encoded, into e_r_p and the plain key
        // is dropped.
        if (value.isNotEmpty()) {
            saveRedeemPrefix(context, value)
            context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().remove("redeem_prefix").apply()
            return value
        }
        value = Base64Decode(context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).getString("e_r_p", "").toString())
        return value
    }

    fun loadPrefixTime(context: Context): Long {
        var value = context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE)
            .getLong("get_prefix_time", Long.MAX_VALUE)
        // runCatching swallows failures. For example, an empty g_p_t decodes to an empty string,
        // toLong throws NumberFormatException, and Long.MAX_VALUE is returned.
        runCatching {
            // Long.MAX_VALUE is the absence sentinel, so a plain value equal to MAX_VALUE reads as
            // missing.
            if (value != Long.MAX_VALUE) {
                savePrefixTime(context, value)
                context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().remove("get_prefix_time").apply()
            } else {
                // Example: g_p_t holding encoded text 1234 decodes to 1234 and becomes the result.
                value = Base64Decode(context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).getString("g_p_t", "").toString()).toLong()
            }
        }
        return value
    }

    fun saveConfig(context: Context, config: String) {
        context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().putString("c_a", Base64Encode(config)).apply()
    }

    fun saveEtag(context: Context, eTag: String) {
        context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().putString("c_e", Base64Encode(eTag)).apply()
    }

    fun saveRedeemPrefix(context: Context, RedeemPrefix: String) {
        context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().putString("e_r_p", Base64Encode(RedeemPrefix)).apply()
    }

    /**
     * The time is stored as encoded decimal text, so loadPrefixTime parses it back with toLong.
     */
    fun savePrefixTime(context: Context, value: Long) {
        context.getSharedPreferences("talnenix_share_pref", Context.MODE_PRIVATE).edit().putString("g_p_t", Base64Encode(value.toString())).apply()
    }
}
