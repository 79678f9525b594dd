package apm.upload.http;

import java.util.List;

import org.json.JSONObject;

/** The transport of the APM uploads. */
public interface HttpExecutor {
    /** Called with the file results before the body that names them is built. */
    void prepare(List<JSONObject> fileList);

    /** Posts the body; the answer's text, or null when the collector could not be reached. */
    String post(String url, byte[] body);
}
