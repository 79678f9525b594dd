package analytics.location.event.cases;

/**
 * One DataFinder case as the reporters hand it to the upload task: name, type, source, duration,
 * flag and parameters.
 */
public class CaseConfig {

    public final int mType;
    public final int mSource;
    public final String mName;
    public final long mDuration;
    public final int mFlag;
    public final CaseParam[] mParams;

    public CaseConfig(int type, int source, String name, long duration, int flag, CaseParam... params) {
        mType = type;
        mSource = source;
        mName = name;
        mDuration = duration;
        mFlag = flag;
        mParams = params;
    }

    /** One key and its value. */
    public static class CaseParam {
        public final String key;
        public final String value;

        public CaseParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
