/*
 * Holds one process-wide boolean flag, enabled, which is false until some code sets it.
 */
package util.trace;

public class TraceConfig2 {
    public static boolean enabled;
}
