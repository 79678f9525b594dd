/*
 * Holds one launch row read from t_launch joined with its session. queryDataEntity fills the
 * session, start time, duration and source.
 */
package analytics.payload;

public class LaunchEntity {
    public long startTime;
    public long endTime;
    public String sessionId;
    public double duration;
    public String source;

    @Override
    public String toString() {
        return "LaunchEntity{" + "start_time=" + startTime + ", end_time=" + endTime + ", session_id='" + sessionId + '\'' + ", duration=" + duration + ", source=\'" + source + '\'' + '}';
    }
}
