/*
 * Host-supplied callbacks for debug mode, WebView settings and event reporting, reached through
 * WebConfig.
 */
package app.webbridge;

import android.webkit.WebSettings;

import java.util.Map;

public interface WebHook {

    Boolean isDebugMode();
    void configureSettings(WebSettings settings);
    int reportEvent(String event, int category, Map<String, Object> data);

}
