/*
 * Receives one log entry as priority, tag, optional throwable, format string and args.
 */
package log.pending;

/**
 * 日志输出接口。
 *
 */
public interface LogSink{

    void log(int priority, String tag, Throwable throwable, String message, Object... args);
}
