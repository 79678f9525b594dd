package app.log;

import app.sdk.library.launch.common.listener.LaunchListener;

/** The monitor's default log output: logcat, from the given priority up. */
public class ConsoleLogger extends DefaultLogPrinter implements LaunchListener {

    private final int minPriority;

    public ConsoleLogger(int minPriority) {
        this.minPriority = minPriority;
    }

    @Override
    public void print(int priority, String tag, String msg, Throwable tr) {
        if (priority >= minPriority) {
            super.print(priority, tag, msg, tr);
        }
    }
}
