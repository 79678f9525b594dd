/*
 * Static logging front end over one shared LogSink created with the ChaosDispatch tag. The plain
 * calls use that tag, and the WithTag variants let callers choose their own.
 */
package app.log;

import app.logging.LogSink;

public class ChaosLog {
    public static LogSink logger;

    static {
        logger = new LogSink();
        logger.setTag("ChaosDispatch");
    }

    public static void log(String string){
        logWithTag("ChaosDispatch",string);
    }
    public static void logWithTag(String tag, String string){
        logger.log(tag, string);
    }


    public static void warn(String string) {
        warnWithTag("ChaosDispatch",string);
    }
    public static void warnWithTag(String tag, String string){
        logger.warn(tag,string);
    }


}
