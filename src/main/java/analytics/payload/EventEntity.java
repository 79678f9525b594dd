/*
 * Holds one t_event row for upload, together with the params read from t_param for that row. rowId
 * is the row's _id and links the params to it.
 */
package analytics.payload;

import java.util.ArrayList;
import java.util.List;

public class EventEntity {
    public long rowId;
    public String sessionId;
    public String eventId;
    public long startTime;
    public long endTime;
    public double duration;
    public String eventType;

    public List<ParamEntity> params = new ArrayList<ParamEntity>();

    @Override
    public String toString() {
        return "{session_id='" + sessionId + '\'' + ", event_id='" + eventId + '\'' + ", start_time=" + startTime + ", end_time=" + endTime + ", duration=" + duration + '}';
    }
}
