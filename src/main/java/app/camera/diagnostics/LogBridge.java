package app.camera.diagnostics;

/**
 * Abstraction for logging and exception reporting.
 * Implementations delegate to Bugly or CIA.
 */
public abstract class LogBridge {

    /**
     * @return true if the backend can be used.
     */
    public abstract boolean isAvailable();

    /**
     * Reports a caught exception to the backend.
     */
    public abstract void reportException(Throwable throwable);

    /**
     * Writes a verbose log entry.
     *
     * @param tag  log tag
     * @param content  log message
     */
    public abstract void logVerbose(String tag, String content);
}
