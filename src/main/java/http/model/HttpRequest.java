package http.model;

import java.util.HashMap;

/**
 * A null params map sends the url with no body and no progress reports.
 */
public class HttpRequest {
    public String url;
    public HashMap<String, Object> params;

    /**
     * @param params a map list of parameters.
     */
    public HttpRequest(String url, HashMap<String, Object> params) {
        this.url = url;
        this.params = params;
    }
}
