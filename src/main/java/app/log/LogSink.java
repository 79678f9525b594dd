/*
 * Routes four level methods to one DefaultLogPrinter with the matching android.util.Log priority;
 * only error passes a throwable.
 */
package app.log;

import android.util.Log;

/** A logger by level that hands each line to its printer. */
public class LogSink {

    /**
     * The sink does no filtering itself; a printer such as ConsoleLogger can drop low priorities.
     */
    private final DefaultLogPrinter printer;

    public LogSink(DefaultLogPrinter printer) {
        this.printer = printer;
    }

    public void debug(String tag, String msg) {
        printer.print(Log.DEBUG, tag, msg, null);
    }

    public void info(String tag, String msg) {
        printer.print(Log.INFO, tag, msg, null);
    }

    public void warn(String tag, String msg) {
        printer.print(Log.WARN, tag, msg, null);
    }

    public void error(String tag, String msg, Throwable tr) {
        printer.print(Log.ERROR, tag, msg, tr);
    }
}
