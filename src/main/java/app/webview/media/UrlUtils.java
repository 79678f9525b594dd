package app.webview.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.KotlinKtx;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.io.UriUtils;
import app.webview.callback.WebViewProtocol;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers of the web container around urls, device figures and the H5 caches.
 */
public final class UrlUtils {

    /** Total RAM (MB) at or below which a device counts as low-end. */
    private static final int LOW_MACHINE_RAM_MB = 2048;
    private static final String CACHE_PREFS = "webview_request_cache";
    private static final String MODULAR_DIR = "webview_modular";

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

    /** The value saved under the key by saveCache, null when there is none. */
    public static String readStorage(String key) {
        return TextUtils.isEmpty(key) ? null : cachePrefs().getString(key, null);
    }

    /** The folder that holds the unpacked files of an offline (modular) package, "" for the root. */
    public static String getBasePath(String module) {
        File root = new File(BaseApplication.getApplication().getFilesDir(), MODULAR_DIR);
        return TextUtils.isEmpty(module) ? root.getPath() : new File(root, module).getPath();
    }

    /** The unpacked file of a page of an offline package (the page's query and fragment left on). */
    public static String buildLocalPath(String module, String page) {
        return getBasePath(module) + (page.startsWith("/") ? page : "/" + page);
    }

    /**
     * Fetches the zip of an offline package and unpacks it under {@link #getBasePath(String)};
     * the page is reloaded afterwards unless the caller asks not to.
     */
    public static void downloadModular(Activity activity, String module, String url, CommonWebView webView,
                                       WebViewProtocol listener, boolean disableRefresh) {
        KotlinKtx.executeRunnable(() -> {
            File dir = new File(getBasePath(module));
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                unzip(response.body().byteStream(), dir);
            } catch (Exception e) {
                WebViewUtils.logError("CommonWebView", "modular " + module + ": " + e, e);
                return;
            }
            if (!disableRefresh && webView != null && activity != null) {
                activity.runOnUiThread(webView::reload);
            }
        });
    }

    private static void unzip(InputStream input, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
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
