/*
 * Writes SDK log messages to a LogSink under one fixed tag, with the caller's tag in brackets at
 * the start of the message. It can also forward each message to a registered LogListener. Every
 * logging method does nothing unless the static enabled flag is on, and forwarding additionally
 * needs callbackEnabled true and a non-null listener.
 */
package app.camera.util2;

import androidx.annotation.RestrictTo;

import app.log.DefaultLogPrinter;
import app.log.LogSink;

/**
 * SDK内部日志打印
 */
public class CameraLog {
    //全局的打印开关
    public static boolean enabled = false;
    //是否支持日志回调，默认不打开
    public static boolean callbackEnabled;

    public static final LogSink logger = new LogSink(new DefaultLogPrinter());
    /**
     * Assigned directly by the host; while it is null nothing is forwarded, even with
     * callbackEnabled true.
     */
    public static LogListener listener;

    public static void logVerbose(String tag, String msg) {
        logVerboseTimed(tag, msg, 0);
    }

    // time 参数不参与输出
    public static void logVerboseTimed(String tag, String msg, long time) {

        if (CameraLog.enabled) {
            logger.debug("MTCameraSDK", "[" + tag + "] " + msg);

            if (callbackEnabled && listener != null) {
                listener.onDebug(tag, msg);
            }
        }
    }

    public static void debug(String tag, String msg) {
        logVerbose(tag, msg);
    }

    /**
     * The error goes to the sink without a throwable; the listener has no error callback, so it
     * receives the message through onInfo.
     */
    public static void error(String tag, String msg) {
        if (CameraLog.enabled) {
            logger.error("MTCameraSDK", "[" + tag + "] " + msg, null);
            if (callbackEnabled && listener != null) {
                listener.onInfo(tag, msg);
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        logInfoTimed(tag, msg, 0);
    }

    // time 参数不参与输出
    public static void logInfoTimed(String tag, String msg, long time) {
        if (CameraLog.enabled) {
            logger.info("MTCameraSDK", "[" + tag + "] " + msg);
            if (callbackEnabled && listener != null) {
                listener.onInfo(tag, msg);
            }
        }
    }

    public static void logWarn(String tag, String msg) {
        logWarnTimed(tag, msg, 0);
    }

    // time 参数不参与输出
    public static void logWarnTimed(String tag, String msg, int time) {
        if (CameraLog.enabled) {
            logger.warn("MTCameraSDK", "[" + tag + "] " + msg);
            if (callbackEnabled && listener != null) {
                listener.onWarn(tag, msg);
            }
        }
    }

    /**
     * Only the throwable's message is logged, at warn level, without its stack trace.
     */
    public static void logWarnException(String tag, Throwable tr) {
        logWarnTimed(tag, tr.getMessage(), 0);
    }

    /**
     * The sink receives the throwable itself, while the listener receives msg with the throwable's
     * message appended after ",tr:".
     */
    public static void logErrorWithCause(String tag, String msg, Throwable tr) {
        if (CameraLog.enabled) {
            logger.error("MTCameraSDK", "[" + tag + "]" + " " + msg, tr);
            if (callbackEnabled && listener != null) {
                String info = msg + ",tr:" + tr.getMessage();
                listener.onInfo(tag, info);
            }
        }
    }

    public static void logException(String tag, Throwable tr) {
        if (CameraLog.enabled) {
            logger.error("MTCameraSDK", "[" + tag + "] ", tr);
            if (callbackEnabled && listener != null) {
                listener.onInfo(tag, tr.getMessage());
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the global switch read by every logging method and by callers that check isEnabled
     * before building a message.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public interface LogListener {

        void onDebug(String tag, String info);

        void onInfo(String tag, String info);

        void onWarn(String tag, String info);
    }
}
