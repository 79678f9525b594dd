package app.webview.js;

import java.util.HashMap;

public class RequestConfig {
    /**
     * 20 * 1000 = 20000 ms, i.e. 20 s. headers stays null until set.
     */
    public int timeoutMillis = 20 * 1000;
    public HashMap<String, String> headers;
    /** Extra query parameters that are signed with the request; null when there are none. */
    public HashMap<String, String> extraParams;
}
