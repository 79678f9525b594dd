/*
 * Routes debug, warning, verbose and error messages to two sinks. LogBuffer receives them when its
 * own flag is on, and a LogSink tagged VideoCacheLog receives them when enabled is true.
 * isLoggable reports whether either sink is on. The inline helpers build their message only in
 * that case.
 */
package video.cache.core

import app.cache.monitor.LogBuffer
import app.logging.LogConfig
import app.logging.LogSink

internal object VideoCacheLog {

    /**
     * This is set from shouldLog when the object first initializes. It is a var, so it can be
     * changed at runtime.
     */
    var enabled = shouldLog()

    /** Callers reach the logger both directly and through this name. */
    val instance: VideoCacheLog get() = this

    /**
     * The lambda runs only when some sink is on, so a costly message is never built otherwise.
     */
    inline fun debugLog(msg: () -> String) { if (isLoggable()) logDebug(msg()) }
    inline fun warnLog(msg: () -> String) { if (isLoggable()) logWarn(msg()) }
    inline fun verboseLog(msg: () -> String) { if (isLoggable()) logVerbose(msg()) }
    inline fun exceptionLog(e: () -> Throwable) { if (isLoggable()) logException(e()) }

    private val logger = LogSink().apply { setTag("VideoCacheLog") }

    /**
     * The tagged variants append the tag after '#' in the LogSink tag, and pass it unchanged to
     * LogBuffer.
     */
    @JvmStatic
    fun logVerboseTagged(tag: String, msg: String) {
        if (LogBuffer.enabled) {
            LogBuffer.log(tag, msg)
        }
        if (enabled) {
            logger.verbose("VideoCacheLog#$tag", msg)
        }
    }

    @JvmStatic
    fun logDebugTagged(tag: String, msg: String) {
        if (LogBuffer.enabled) {
            LogBuffer.log(tag, msg)
        }
        if (enabled) {
            logger.debug("VideoCacheLog#$tag", msg)
        }
    }

    @JvmStatic
    fun logDebug(msg: String) {
        if (LogBuffer.enabled) {
            LogBuffer.log("VideoCacheLog", msg)
        }
        if (enabled) {
            logger.debug("VideoCacheLog", msg)
        }
    }

    @JvmStatic
    fun logWarn(msg: String) {
        if (LogBuffer.enabled) {
            LogBuffer.log("VideoCacheLog", msg)
        }
        if (enabled) {
            logger.warn("VideoCacheLog", msg)
        }
    }

    @JvmStatic
    fun logVerbose(msg: String) {
        if (LogBuffer.enabled) {
            LogBuffer.log("VideoCacheLog", msg)
        }
        if (enabled) {
            logger.verbose("VideoCacheLog", msg)
        }
    }

    @JvmStatic
    fun logError(msg: String, tr: Throwable) {
        if (LogBuffer.enabled) {
            LogBuffer.log("VideoCacheLog", msg, tr)
        }
        if (enabled) {
            logger.error("VideoCacheLog", msg, tr)
        }
    }

    @JvmStatic
    fun logException(e: Throwable) {
        if (LogBuffer.enabled) {
            // No message is passed; only the throwable is recorded.
            LogBuffer.log("VideoCacheLog", "", e)
        }
        if (enabled) {
            logger.exception("VideoCacheLog", "", e)
        }
    }

    @JvmStatic
    fun logWarnWithThrowable(msg: String, tr: Throwable) {
        if (LogBuffer.enabled) {
            LogBuffer.log("VideoCacheLog", msg, tr)
        }
        if (enabled) {
            logger.warnWithThrowable("VideoCacheLog", msg, tr)
        }
    }

    fun shouldLog(): Boolean {
        // Logging is on for every configured level except 6.
        return LogConfig.level() != 6
    }

    fun isLoggable(): Boolean {
        return enabled || LogBuffer.enabled
    }
}
