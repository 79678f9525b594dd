package app.camera.diagnostics.api;

/**
 * Adds EGL version and error code reporting to the base reporter.
 */
public interface EglReporter extends BaseStatisticsReporter {
    void reportEglVersion(int major, int minor);

    void reportEglErrorCode(int errorCode);

    /**
     * Ends the take-picture event and reports it; false when nothing was recorded.
     */
    boolean finish();
}
