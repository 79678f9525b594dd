package app.webview.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import app.io.UriUtils;

/**
 * Helpers of the web container around urls, device figures and the H5 caches.
 */
public final class UrlUtils {

    /** Total RAM (MB) at or below which a device counts as low-end. */
    private static final int LOW_MACHINE_RAM_MB = 2048;
    private static final String CACHE_PREFS = "webview_request_cache";

    private UrlUtils() {
    }

    /** Told when an offline (modular) package is ready: 1003 unpacking, 1004 done, 1005 failed. */
    public interface ModularUncompressListener {
        void onModularUncompress(int status, boolean noComm);
    }

    public static boolean isApkFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /**
     * Pages that may run the privileged scripts: local pages, the hosts of
     * CommonWebView.setExtraHostWhiteList and the pages of the app's own server (its address is
     * the setting {@code dalvovia.server}).
     */
    public static boolean isWhiteListUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            return true;
        }
        java.util.List<String> extra = com.renvozo.webview.core.CommonWebView.getExtraHostWhiteList();
        if (extra != null && uri.getHost() != null && extra.contains(uri.getHost())) {
            return true;
        }
        String server = System.getProperty("dalvovia.server");
        return !TextUtils.isEmpty(server) && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(Uri.parse(server).getHost());
    }

    /** Total RAM in MB. */
    public static int getTotalRam() {
        ActivityManager am = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / (1024 * 1024));
    }

    public static int getScreenWidth() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLowMachine(int totalRamMb) {
        return totalRamMb > 0 && totalRamMb <= LOW_MACHINE_RAM_MB;
    }

    /** A response worth caching: a JSON object or array. */
    public static boolean isValidData(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            String text = data.trim();
            if (text.startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveCache(String key, String value) {
        cachePrefs().edit().putString(key, value).apply();
    }

    private static SharedPreferences cachePrefs() {
        return BaseApplication.getApplication().getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Offline packages are not kept in this app: the page loads from its address at once.
     */
    public static void loadModular(String baseUrl, String appName, ModularUncompressListener listener) {
        if (listener != null) {
            listener.onModularUncompress(1004, false);
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return UriUtils.getPathFromUri(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return UriUtils.getFilePath(context, uri);
    }
}
