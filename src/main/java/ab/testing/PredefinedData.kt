/*
 * Assigns this device to A/B buckets once, at construction, and caches the result as JSON
 * payloads. For each controller, the device's first Android id plus the controller's group key is
 * hashed into 0..99. If that value appears in the controller's bucket list, a second hash that
 * also includes the suffix picks an index below the list size, and that index goes to the first
 * callback. The accessors rebuild the cached JSON under the object lock whenever the dirty flag is
 * set.
 */
package ab.testing

import android.text.TextUtils
import app.control.TeemoContext
import analytics.reporting.TeemoLogger
import deviceinfo.helper.EventDeviceInfoHelper
import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets
import kotlin.math.abs

class PredefinedData(context: TeemoContext?, controllers: Array<DirectController>?) : AbCodeCache() {

    companion object BucketHasher {

        // Hashes s into a bucket index modulo i; -1 for an empty string.
        fun hashBucket(s: String, i: Int): Int {
            if (TextUtils.isEmpty(s)) {
                return -1
            }
            // Only the first 64 bits of the 128-bit murmur3 hash are used. The value of i must be
            // nonzero, or % throws ArithmeticException. With i = 100, a typical result lies in
            // 0..99, and the same string always gives the same bucket.
            return (abs(Hashing.murmur3_128().hashString(s, StandardCharsets.UTF_8).asLong()) % i).toInt()
        }
    }

    /**
     * A null context, null or empty controllers, or an empty first Android id only log a message
     * and leave codes, lastAccess and timeout untouched.
     */
    init {
        if (context == null) {
            TeemoLogger.info("PredefinedData", "tc is null")
        } else if (controllers != null && controllers.isNotEmpty()) {
            val android = EventDeviceInfoHelper.getAndroidIds(context)
            if (TextUtils.isEmpty(android[0])) {
                TeemoLogger.info("PredefinedData", "android is null")
            } else {
                dirty = true
                val items = mutableListOf<AbCodeItem>()
                for (pd in controllers) {
                    val buckets = pd.buckets()
                    if (buckets == null || buckets.isEmpty()) {
                        TeemoLogger.info("PredefinedData", "one data tb is null")
                    } else {
                        val callbacks = pd.callbacks()
                        if (callbacks == null || callbacks.isEmpty()) {
                            TeemoLogger.info("PredefinedData", "one data pd is null")
                        } else {
                            // Joining a stable device id with the group key gives each device a
                            // fixed assignment per group across runs. Different groups get
                            // independent draws.
                            val firstKey = android[0] + pd.groupKey()
                            val bucketCount = buckets.size
                            val index = hashBucket(firstKey, 100)
                            for (i in buckets.indices) {
                                // Example: if the first hash is 37 and buckets holds 37, the
                                // device enters. Later matches are skipped by break.
                                if (buckets[i] == index) {
                                    TeemoLogger.debug("PredefinedData", "enter first buck d=$index")
                                    // The suffix makes this draw independent of the first one.
                                    // With four buckets, index2 falls in 0..3.
                                    val index2 = hashBucket(android[0] + pd.groupKey() + pd.suffix(), bucketCount)
                                    if (TeemoLogger.getLevel() > 3) {
                                        if (controllers.isNotEmpty()) {
                                            // Only the first callback is notified, and !! throws
                                            // if that element is null.
                                            callbacks[0]!!.onBucket(index2)
                                        }
                                        break
                                    }
                                    if (callbacks.isNotEmpty()) {
                                        callbacks[0]!!.onBucket(index2)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                // timeout 0 and dirty true mean the first getPayloads or toString call builds the
                // JSON.
                this.codes = items.toTypedArray()
                this.lastAccess = System.currentTimeMillis()
                this.timeout = 0L
                this.dirty = true
            }
        } else {
            TeemoLogger.info("PredefinedData", "pa is null")
        }
    }

    @Synchronized
    override fun getPayloads(): Array<String> {
        // The check and the rebuild run under the same lock, so concurrent callers build the JSON
        // once and all see the same cache.
        if (this.dirty) {
            this.dirty = false
            this.__cache__ = buildCodeJson(null, this)
        }
        return this.__cache__
    }

    @Synchronized
    override fun toString(): String {
        if (this.dirty) {
            this.dirty = false
            this.__cache__ = buildCodeJson(null, this)
        }
        // Returns only the first payload, and throws if buildCodeJson produced an empty array.
        return this.__cache__[0]
    }
}
