/*
 * Keeps a bounded in-memory trace buffer: two string maps and a message list, all guarded by one
 * lock. addMessage appends a message and trims the collections. dump formats the maps as "key :
 * value" lines followed by the messages, and dumpMessages joins the messages with no separator.
 * logDump writes the full dump to logcat only when debugEnabled is set.
 */
package util.trace;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;

public class TracePool {
    public static String prefix = "TracePool-{";
    public static String suffix = "}";
    public static String separator = " : ";
    public static String lineSeparator = "\n";

    /**
     * Caps for stateMap, extraMap and messageList in that order. They are checked only in
     * trimToLimits.
     */
    public static int maxTagEntries = 100;
    public static int maxValueEntries = 100;
    public static int maxListEntries = 500;

    /**
     * Every read and write of the three collections takes this monitor. trimToLimits does not lock
     * on its own.
     */
    public static Object lock = new Object();
    /**
     * android.util.ArrayMap keeps its entries ordered by key hash, not by insertion order.
     */
    public static ArrayMap<String, String> stateMap = new ArrayMap<>();
    public static ArrayMap<String, String> extraMap = new ArrayMap<>();

    public static ArrayList<String> messageList = new ArrayList<>();

    public static String tag = TracePool.class.getSimpleName();
    /**
     * Off by default, so logDump prints nothing until this is set. The tag is the simple class
     * name "TracePool".
     */
    public static boolean debugEnabled = false;


    /**
     * Dump 当前缓存的 Trace 输出
     *
     * @return Trace 输出
     */
    public static String dump() {
        try {
            StringBuilder builder = new StringBuilder();
            // Only building the text holds the lock. With stateMap {"a":"1"} and one message "m",
            // the result is "a : 1\nm\n".
            synchronized (lock) {
                if (stateMap.size() > 0) {
                    for (String key : stateMap.keySet()) {
                        builder.append(key).append(separator).append(stateMap.get(key))
                                .append(lineSeparator);
                    }
                }

                if (extraMap.size() > 0) {
                    for (String key : extraMap.keySet()) {
                        builder.append(key).append(separator).append(extraMap.get(key))
                                .append(lineSeparator);
                    }
                }

                if (messageList.size() > 0) {
                    for (String message : messageList) {
                        builder.append(message).append(lineSeparator);
                    }
                }

            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return prefix + e.getMessage() + suffix;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Dump 当前缓存的 messages 输出
     *
     * @return Trace 输出
     */

    public static String dumpMessages() {
        try {
            StringBuilder builder = new StringBuilder();
            synchronized (lock) {
                if (messageList.size() > 0) {
                    for (String message : messageList) {
                        // No separator is added, so messages "x" and "y" dump as "xy".
                        builder.append(message);
                    }
                }

            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return prefix + e.getMessage() + suffix;
        } catch (Throwable t) {
            return null;
        }
    }


    public static boolean isEmpty(String str) {
        // Only null and "" count as empty. " " is not empty and would be stored.
        if (str != null && str.length() != 0) {
            return false;
        } else {
            return true;
        }
    }


    public static void logDump() {
        if(debugEnabled) {
            Log.d(tag,dump());
        }
    }


    public static void removeMessage(String message) {
        synchronized (lock) {
            // Removes only the first message equal to the argument. TextUtils.equals also matches
            // null with null.
            for (String msg : messageList) {
                if(TextUtils.equals(msg,message)) {
                    // The break must follow the remove. Going on with the for-each loop after
                    // changing the list would throw ConcurrentModificationException.
                    messageList.remove(msg);
                    break;
                }
            }
        }
    }

    public static void addMessage(String message) {
        if(isEmpty(message)) {
            return;
        }

        synchronized (lock) {
                // Trimming runs inside the same lock. It removes at most one entry, so adding one
                // message at a time keeps the list at 500 or below.
                messageList.add(message) ;
                trimToLimits();
        }
    }


    public static void trimToLimits() {
        if(stateMap.size() > maxTagEntries) {
            // Index 0 is the entry with the lowest key hash slot, not the oldest one, and only one
            // entry is removed per call.
            stateMap.removeAt(0);
        }

        if(extraMap.size() > maxValueEntries) {
            extraMap.removeAt(0);
        }

        // Drops the oldest message. With the limit of 500, the 501st add removes the first message
        // and brings the size back to 500.
        if(messageList.size() > maxListEntries) {
            messageList.remove(0);
        }

    }
}
