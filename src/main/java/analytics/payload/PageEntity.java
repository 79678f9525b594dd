/*
 * One page row read for a complete session. In t_page its end_time may be NULL, unlike the
 * required start_time.
 */
package analytics.payload;

public class PageEntity {
    public String sessionId;
    public String pageId;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "{session_id='" + sessionId + '\'' + ", page_id='" + pageId + '\'' + ", start_time=" + startTime + ", end_time=" + endTime + '}';
    }
}
