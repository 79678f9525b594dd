/*
 * Stores and reads a Long on any View under one fixed tag key. The getter returns 0 when the tag
 * is missing or is not a Long.
 */
package app.system

import android.view.View

fun <T : View> T.getTagLong(): Long {
    val tag = getTag(1766613352)
    return tag as? Long ?: 0L
}

fun <T : View> T.setTagLong(long: Long) {
    setTag(1766613352, long)
}
