package app.sdk.library.launch.common.listener;

/**
 * Where the launch and crash monitor's log lines go (AppLaunch.Builder.callback); without one the
 * monitor logs to the console (ConsoleLogger).
 */
public interface LaunchListener {
    void print(int priority, String tag, String msg, Throwable tr);
}
