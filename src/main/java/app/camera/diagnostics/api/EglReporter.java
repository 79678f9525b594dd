package app.camera.diagnostics.api;

/**
 * Adds EGL version and error code reporting to the base reporter.
 */
public interface EglReporter extends BaseStatisticsReporter {
    void reportEglVersion(int major, int minor);

    void reportEglErrorCode(int errorCode);
}
