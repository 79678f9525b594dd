package sdk.base.library.apm.util;

/** String helpers of the APM modules. */
public class StringUtil {

    /** The items joined by ", " in brackets, e.g. "[main, mt]"; "null" for a null array. */
    public static String arrayToString(Object[] items) {
        return java.util.Arrays.toString(items);
    }
}
