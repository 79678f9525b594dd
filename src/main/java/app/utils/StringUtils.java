/*
 * Static text helpers that join an array with a separator and flatten a map into a key=value list
 * joined by &.
 */
package app.utils;

import java.util.Map;

/**
 * Text of the activity records: joined parts and "key=value" lists.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String join(String[] parts, String separator) {
        // A null array gives null, while an empty one gives "".
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** {a=1, b=2} as "a=1&b=2", null values as empty. */
    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values go in unescaped, in the map's own iteration order.
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }
}
