/*
 * Each method writes one logcat line under the shared tag set by setTag, which is "Log" until
 * then. The message is prefixed by its sub-tag, so sub "net" and msg "up" give "net: up".
 */
package app.logging

import android.util.Log

/**
 * Writes tagged log lines to logcat under a common tag prefix.
 */
class LogSink {
    private var tag = "Log"

    fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * Writes at INFO level, not DEBUG.
     */
    fun log(sub: String, msg: String) {
        Log.i(tag, "$sub: $msg")
    }

    fun verbose(sub: String, msg: String) {
        Log.v(tag, "$sub: $msg")
    }

    fun debug(sub: String, msg: String) {
        Log.d(tag, "$sub: $msg")
    }

    fun warn(sub: String, msg: String) {
        Log.w(tag, "$sub: $msg")
    }

    fun error(sub: String, msg: String, tr: Throwable) {
        Log.e(tag, "$sub: $msg", tr)
    }

    /**
     * Same output as error, at ERROR level with the stack.
     */
    fun exception(sub: String, msg: String, tr: Throwable) {
        Log.e(tag, "$sub: $msg", tr)
    }

    fun warnWithThrowable(sub: String, msg: String, tr: Throwable) {
        Log.w(tag, "$sub: $msg", tr)
    }
}
