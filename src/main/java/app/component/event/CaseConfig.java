package app.component.event;

/**
 * One analytics event as the callers hand it to the collectors: its type, priority (stored as the
 * event source), name, long value (duration), realtime flag and parameters.
 */
public class CaseConfig {

    private static volatile int level;

    public final int type;
    public final int priority;
    public final String eventName;
    public final long longValue;
    public final int realtime;
    public final CaseParam[] params;

    public CaseConfig(int type, int priority, String eventName, long longValue, int realtime, CaseParam... params) {
        this.type = type;
        this.priority = priority;
        this.eventName = eventName;
        this.longValue = longValue;
        this.realtime = realtime;
        this.params = params;
    }

    /** A realtime event is stored for immediate upload. */
    public boolean isInstant() {
        return realtime != 0;
    }

    /** The lowest level that the analytics logs print. */
    public static void setLevel(int value) {
        level = value;
    }

    public static int getLevel() {
        return level;
    }

    /** One key and its value; several values are joined with commas. */
    public static class CaseParam {
        public final String key;
        public final String value;

        public CaseParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public CaseParam(String key, String... values) {
            this(key, values == null ? null : String.join(",", values));
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
