/*
 * Holds the event name and broadcast action string used for GID info changes; the deprecated and
 * current event fields have the same value.
 */
package gid.request;

public class GidBroadcasts {
    /**
     * GID信息变化的事件
     *
     * @deprecated 请使用 {@link #changedEvent}
     */
    @Deprecated
    public static String changedEventDeprecated = "T_GID_INFO_CHANGED_EVENT";
    public static String changedEvent = "T_GID_INFO_CHANGED_EVENT";
    public static String changedAction = "com.renvozo.library.analytics.gid.GID_INFO_CHANGED";
}
