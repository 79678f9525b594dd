/*
 * Supplies a substitute device level when the detected level is still 4.
 */
package device.level

import android.content.Context

fun interface LevelFallback {
    fun fallbackLevel(context: Context): Int

    companion object
}
