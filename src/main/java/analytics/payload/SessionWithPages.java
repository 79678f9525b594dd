/*
 * Groups the page rows of one session. queryDataEntity adds one per complete session, with an
 * empty list when the session has no pages.
 */
package analytics.payload;

import java.util.ArrayList;
import java.util.List;

public class SessionWithPages {
    public String sessionId;
    public List<PageEntity> pages = new ArrayList<PageEntity>();

    @Override
    public String toString() {
        return "{session_id='" + sessionId + '\'' + ", pages=" + pages + '}';
    }
}
