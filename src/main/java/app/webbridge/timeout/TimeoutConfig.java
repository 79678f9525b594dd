/*
 * Holds three mutable static timeout values, each set to 60000 in the static initializer.
 */
package app.webbridge.timeout;

public class TimeoutConfig {

    public static long connectTimeout;
    public static long readTimeout;
    public static long writeTimeout;

    static {
        connectTimeout = 60000L;
        readTimeout = 60000L;
        writeTimeout = 60000L;
    }

}
