package analytics.core;

import java.util.List;
import java.util.Map;

/**
 * Receives each analytics upload's response: HTTP status, body text, send time, headers and error.
 */
public interface RecordCallback {

    void onTrack(int httpCode, String body, long sendTime, Map<String, List<String>> headers, String error);

}
