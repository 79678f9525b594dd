/*
 * Prints log entries to Android logcat the same way LogcatHandler does. Long tags are trimmed on
 * older platforms, entries below minLevel are skipped, and the rest are printed after
 * formatMessage expands args and adds any stack trace.
 */
package log.pending;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RestrictTo;

/**
 * 输出到 logcat 的日志实现。priority 小于 minLevel 时不输出。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LogcatPrinter implements LogSink {

    public final int minLevel;

    public LogcatPrinter(int minLevel) {
        this.minLevel = minLevel;
    }


    @Override
    public void log(int priority, String tag, Throwable throwable, String message, Object... args) {
        // On API levels below 26, a tag over 23 characters is reduced to its first 23. The tag is
        // trimmed even when the entry is then filtered out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (tag != null && tag.length() > 23) {
                tag = tag.substring(0, 23);
            }
        }
        // Example: with minLevel WARN (5), INFO (4) is skipped, while WARN and ERROR (6) are
        // printed.
        if (minLevel > priority) return;
        Log.println(priority, tag, formatMessage(throwable, message, args));
    }


    // 格式化消息：拼接参数与异常堆栈。
    public final String formatMessage(Throwable throwable, String message, Object... args) {
        if (args != null && args.length != 0) {
            if (throwable != null) {
                // The formatted text comes first, then a newline, then the full stack trace.
                message = String.format(message, args) + "\n" + Log.getStackTraceString(throwable);
            } else {
                message = String.format(message, args);
            }
        } else if (throwable != null) {
            // Without args, % sequences in the message stay literal because String.format is not
            // applied.
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        return message;
    }
}
