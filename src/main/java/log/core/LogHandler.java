/*
 * Receives one log entry as priority, tag, optional throwable, format string and args.
 */
package log.core;

/**
 * 内部日志处理器接口。
 */
public interface LogHandler {
    void log(int priority, String tag, Throwable throwable, String message, Object... args);
}
