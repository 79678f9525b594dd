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
    // Read by the request signer (request/sign): cipher choice, key and data, loop state, task.
    public static String methodName;
    public static String key;
    public static String transformation;
    public static Object data;
    public static int state;
    public static Object task;

}
