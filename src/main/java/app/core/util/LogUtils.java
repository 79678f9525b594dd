/*
 * Writes debug and error logs only while debugEnabled is set, adding the thread name and the
 * caller's source file and line. The short methods pass a stack depth of 6, and getCallerInfo
 * reads the current thread's stack trace at that index.
 */
package app.core.util;

import android.util.Log;

/**
 * 日志调试输出工具类
 *
 */
public final class LogUtils {
    /**
     * 是否调试模式
     */
    public static boolean debugEnabled = false;

    public static void debug(String tag, String message) {
        // Calling through debug adds one frame, so the same depth of 6 points at a different
        // caller than a direct logDebug call does.
        logDebug(tag, message, 6);
    }

    /**
     * 打印调试日志
     *
     * @param tag     标签
     * @param message 消息
     */
    public static void logDebug(String tag, String message, int trace) {
        if (debugEnabled) {
            Log.d("", formatMessage(tag, message, trace));
        }
    }

    /**
     * 打印错误日志
     *
     * @param tag     标签
     * @param message 消息
     */
    public static void error(String tag, String message) {
        logError(tag, message, 6);
    }

    /**
     * 打印错误日志
     *
     * @param tag     标签
     * @param message 消息
     */
    public static void logError(String tag, String message, int trace) {
        if (debugEnabled) {
            Log.e("", formatMessage(tag, message, trace));
        }
    }

    /**
     * 格式化日志消息
     *
     * @param tag     标签
     * @param message 消息
     */
    public static String formatMessage(String tag, String message, int trace) {
        // The thread name, tag, message and caller info are passed as arguments to String.format
        // with the format string given here.
        return String.format("", "", Thread.currentThread().getName(), tag, message, getCallerInfo(trace));
    }

    /**
     * 获取调用者信息
     *
     * @return 返回被调用的位置信息
     */
    public static String getCallerInfo(int trace) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // A zero or negative depth falls back to 6, and a stack shorter than the depth gives an
        // empty caller string instead of an index error.
        if (trace <= 0) {
            trace = 6;
        }
        if (elements.length <= trace) {
            return "";
        }
        return String.format("", elements[trace].getFileName(), elements[trace].getLineNumber());
    }

    /**
     * 打印异常信息
     *
     * @param throwable 异常
     */
    public static void logThrowable(Throwable throwable) {
        if (debugEnabled && throwable != null) {
            // The full stack trace is printed first; only the message then goes through logError.
            throwable.printStackTrace();
            logError("", throwable.getMessage(), 6);
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        LogUtils.debugEnabled = debugEnabled;
    }
}
