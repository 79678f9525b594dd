package app.webview.js;

public class ToggleConfig {
    /**
     * Both flags start false, so only an explicit true turns them on.
     */
    public boolean enabled = false;
    public boolean cancelable = false;
    /** Set by the openWebView script: the opened page shows its share menu. */
    public boolean showShareButton = false;
}
