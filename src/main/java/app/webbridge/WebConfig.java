/*
 * Static configuration for the web bridge: app identity fields, the application context, a debug
 * flag, and optional hooks (WebHook, WebViewListener, FeatureFlag) installed by the host app. init
 * stores the context and device id, registers SchemeHandler for "mtui" with MtecRouter, and then
 * starts OaidManager. Methods that depend on the WebHook fall back to fixed defaults while it is
 * null.
 */
package app.webbridge;

import android.content.Context;
import android.webkit.WebSettings;

import app.scheme.MtecRouter;
import app.share.TokenStore;
import app.jsbridge2.WebViewListener;
import app.oaid.OaidManager;

import java.util.Map;

public class WebConfig {

    public static String deviceId;
    public static String appKey;
    public static String appVersion;
    public static int versionCode;
    public static Context appContext;

    /**
     * While this is null, checkEnabled returns false, dispatchEvent returns -1 and applySettings
     * does nothing.
     */
    public static WebHook provider;
    public static boolean debuggable;
    public static WebViewListener webViewListener;
    public static FeatureFlag flagChecker;

    public static void init(Context context, String deviceId) {
        appContext = context;
        setDeviceId(deviceId);
        MtecRouter.getInstance().registerScheme("mtui", new SchemeHandler());
        startSync();
    }

    public static void startSync() {
        OaidManager.getInstance().init();
    }

    /**
     * The return type is boxed, and the hook's value is returned unchanged.
     */
    public static Boolean checkEnabled() {
        if (provider == null) {
            return false;
        }
        return provider.isDebugMode();
    }

    /**
     * Forwards the event to the hook and returns the hook's result; -1 means no hook is installed.
     */
    public static int dispatchEvent(String eventKey, int code, Map<String, Object> extra) {
        if (provider == null) {
            return -1;
        }
        return provider.reportEvent(eventKey, code, extra);
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void recordEvent(String secret) {
        TokenStore.setToken(secret);
    }

    public static void applySettings(WebSettings settings) {
        if (provider != null) {
            provider.configureSettings(settings);
        }
    }

    public static FeatureFlag getFlagChecker() {
        return flagChecker;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        WebConfig.deviceId = deviceId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        WebConfig.appKey = appKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        WebConfig.appVersion = appVersion;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void reportError(String secret) {
        TokenStore.setTokenSecret(secret);
    }
}
