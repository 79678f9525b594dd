/*
 * Holds one complete t_session row for upload. state defaults to 0 like the table column, and
 * queryDataEntity does not read it back.
 */
package analytics.payload;

public class SessionEntity {
    public String sessionId;
    public long startTime;
    public long endTime;
    public int state = 0;
    public String appVersion;
    public String network;
    public String abCodes;

    @Override
    public String toString() {
        return "SessionEntity{" + "session_id='" + sessionId + '\'' + ", start_time=" + startTime + ", end_time=" + endTime + ", state=" + state + ", app_version='" + appVersion + '\'' + ", network='" + network + '\'' + ", ab_codes='" + abCodes + '\'' + '}';
    }
}
