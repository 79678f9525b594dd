/*
 * Singleton helpers that share mutable object state: a lazily cached channel string, an intent to
 * open this app's store page, and a guard against repeated clicks. The channel cache and the last
 * click time are plain fields with no synchronization. Once a non-empty channel is cached, it is
 * reused for the rest of the process.
 */
package app.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import app.eva.channel.Eva

object AppUtil {
    private var lastClickTime: Long = 0
    private var cachedChannel = ""

    /**
     * App全局Channel获取函数
     * @param context 使用 Application.context 即可
     */
    fun getChannel(context: Context): String {
        // An empty or null result from Eva is stored as "". The emptiness check then fails again,
        // so the lookup is retried on the next call.
        if (TextUtils.isEmpty(cachedChannel)) {
            cachedChannel = Eva.getChannel2(context) ?: ""
        }
        return cachedChannel
    }

    fun openMarket(context: Context?) {
        try {
            context?.let {
                val intent = Intent(Intent.ACTION_VIEW)
                // Builds the store link from the application package name. If no activity can
                // handle it, startActivity throws, and the catch below prints the error. A null
                // context does nothing.
                intent.data = Uri.parse("market://details?id=${it.applicationContext.packageName}")
                it.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 快速点击判定，可以理解为防重复点击
     * @return 距上次记录的点击不足500毫秒时返回true，否则记录本次点击并返回false
     */
    fun isFastClick(): Boolean {
        val time = SystemClock.elapsedRealtime()
        val timeD = time - lastClickTime
        // Only a click that is not fast moves the timestamp. For example, with clicks at 1000,
        // 1300 and 1600 ms: the click at 1300 is 300 ms after the last recorded one, so it returns
        // true and is not recorded. The click at 1600 is measured against 1000, so it returns
        // false and becomes the new reference.
        return (timeD < 500).apply {
            if (!this) {
                lastClickTime = time
            }
        }
    }

}
