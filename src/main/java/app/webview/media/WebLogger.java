/*
 * Receives log lines that WebViewUtils.logToLogger forwards when a logger is set.
 */
package app.webview.media;

/**
 * app 侧自定义log
 */
public interface WebLogger {

    void log( String tag, String message );
}
