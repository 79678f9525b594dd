package app.camera.statistics;

/**
 * Switch and sample rate of the camera's online crash log, read by ApmEventReporter.initBugly
 * once the camera's remote config has loaded. No config source sets it yet, so the log stays off.
 */
public class OnlineLogConfig {
    private static final OnlineLogConfig INSTANCE = new OnlineLogConfig();

    private boolean startBuglyLog;
    private float buglyLogSampleRate;

    public static OnlineLogConfig getInstance() {
        return INSTANCE;
    }

    public boolean getStartBuglyLog() {
        return startBuglyLog;
    }

    public float getBuglyLogSampleRate() {
        return buglyLogSampleRate;
    }
}
