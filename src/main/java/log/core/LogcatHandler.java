/*
 * Writes log entries to Android logcat. log() shortens long tags on older platforms, drops entries
 * below minLevel, then prints the text built by formatMessage. formatMessage applies String.format
 * only when args exist and appends the throwable's stack trace after a newline.
 */
package log.core;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RestrictTo;

/**
 * 输出到 logcat 的日志处理器。
 * priority 小于 minLevel 时不输出。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LogcatHandler implements LogHandler {
    
    public final int minLevel;
    
    public LogcatHandler(int minLevel) {
        this.minLevel = minLevel;
    }
    
    @Override
    public void log(int priority, String tag, Throwable throwable, String message,
                    Object... args) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before API 26, tags longer than 23 characters are cut to 23. A 30-character tag
            // keeps only its first 23.
            if (tag != null && tag.length() > 23) {
                tag = tag.substring(0, 23);
            }
        }
        // Example: with minLevel INFO (4), a DEBUG (3) entry is dropped and a WARN (5) entry is
        // printed.
        if (minLevel > priority) return;
        Log.println(priority, tag, formatMessage(throwable, message, args));
    }
    
    public final String formatMessage(Throwable throwable, String message, Object... args) {
        // Without args the message skips String.format, so a literal % stays as written.
        if (args != null && args.length != 0) {
            if (throwable != null) {
                message = String.format(message, args) + "\n" + Log.getStackTraceString(throwable);
            } else {
                message = String.format(message, args);
            }
        } else if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        return message;
    }
}
