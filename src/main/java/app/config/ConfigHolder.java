package app.config;

/**
 * Process-wide mutable statics. This class itself adds no synchronization.
 */
public class ConfigHolder {
    public static int versionCode;
    public static String appName;
    public static String channel;
    public static String deviceId;
    public static Runnable pendingTask;
    public static Object lockObject;

}
