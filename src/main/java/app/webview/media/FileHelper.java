/*
 * Builds file locations and content URIs for media the web view saves or shares, and hashes data
 * into short base-36 names. FileProvider authority discovery scans the app's declared content
 * providers once and caches the answer in a shared static field, which setFileProviderAuthority
 * can overwrite. getUriForFile prefers an authority configured on the view and falls back to that
 * cached lookup. Image and video paths sit under the storage root, and their folder is created on
 * demand.
 */
package app.webview.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;

import app.io.FileUtils;
import app.io.StorageUtils;
import app.io.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileHelper {

    /**
     * Cached authority: null means no lookup has run yet, and an empty string means a lookup found
     * no FileProvider.
     */
    public static String fileProviderAuthority;

    /**
     * Lists the providers declared for this process and uid and keeps the authority of the last
     * FileProvider seen, but stops early at one whose authority is the package name plus
     * ".fileProvider". The result, or an empty string when nothing matched, stays cached so later
     * calls skip the scan.
     */
    public static synchronized String getFileProviderAuthority(Context context, File file) {
        if (fileProviderAuthority == null) {
            String processName = context.getApplicationInfo().processName;
            PackageManager packageManager = context.getPackageManager();
            List<ProviderInfo> providers = packageManager.queryContentProviders(processName, android.os.Process.myUid(), PackageManager.GET_META_DATA);
            String className;
            for (ProviderInfo info : providers) {
                if (info != null) {
                    className = info.name;
                    if ("android.support.v4.content.FileProvider".equals(className) || "androidx.core.content.FileProvider".equals(className)) {
                        fileProviderAuthority = info.authority;
                        // 优先使用 authority 为 包名.fileProvider 的 FileProvider
                        if (fileProviderAuthority.equals(context.getPackageName() + ".fileProvider")) {
                            break;
                        }
                    }
                }
            }
            if (fileProviderAuthority == null) {
                fileProviderAuthority = "";
            }
        }
        return fileProviderAuthority;
    }

    public static synchronized String getFileProviderAuthorityFromView(CommonWebView commonWebView, File imageFile) {
        return getFileProviderAuthority(commonWebView.getContext(), imageFile);
    }

    /**
     * The signed MD5 value is made positive and written in base 36, so the length varies and there
     * are no leading zeros.
     */
    public static String md5Base36(String raw) {
        byte[] source = md5Digest(raw.getBytes());
        return new BigInteger(source).abs().toString(36);
    }

    public static String getDcimImagePath() {
        return getImagePathInDir(Environment.DIRECTORY_DCIM);
    }

    public static String getImagePathInDir(final String dir) {
        return getImagePath(dir, "jpg");
    }

    /**
     * Example: dir "DCIM" and extension "jpg" give <storage root>/DCIM/IMG_<current millis>.jpg,
     * and the DCIM folder is created first if it is missing.
     */
    public static String getImagePath(final String dir, final String extension) {
        String imagesPath = StorageUtils.getStorageRoot(BaseApplication.getApplication());
        imagesPath += File.separator + dir;
        if (!FileUtils.exists(imagesPath)) {
            FileUtils.createDir(imagesPath);
        }
        return imagesPath + File.separator + "IMG_" + System.currentTimeMillis() + "." + extension;
    }

    public static String getVideoPath() {
        String tempPath = StorageUtils.getStorageRoot(BaseApplication.getApplication());
        tempPath += File.separator + Environment.DIRECTORY_DCIM;
        if (!FileUtils.exists(tempPath)) {
            FileUtils.createDir(tempPath);
        }
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same path.
        return tempPath + File.separator + "MT_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
    }

    /**
     * Streams the content in 8192-byte blocks through MD5 and formats the digest like md5Base36.
     * Any failure is logged to both the app logger and the debug log and returns null, and the
     * stream is closed either way.
     */
    public static String getContentMd5(ContentResolver cr, Uri uri) {
        InputStream is = null;
        try {
            is = cr.openInputStream(uri);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] source = digest.digest();
            return new BigInteger(source).abs().toString(36);
        } catch (Exception e) {
            WebViewUtils.logToLogger("FileNameGenerator", e.toString());
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        } finally {
            StreamUtils.closeQuietly(is);
        }

        return null;
    }

    public static byte[] md5Digest(byte[] content) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        return null;
    }

    public static Uri getUriForFile(CommonWebView commonWebView, File imageFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String providerAuthority = commonWebView.getFileProviderAuthority();
            if (TextUtils.isEmpty(providerAuthority)) {
                providerAuthority = FileHelper.getFileProviderAuthorityFromView(commonWebView, imageFile);
            }
            if (TextUtils.isEmpty(providerAuthority)) {
                WebViewUtils.logWarn("CommonWebView", "We can't find fileProvider !!!!");
            }
            uri = FileProvider.getUriForFile(commonWebView.getContext(), providerAuthority, imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        return uri;
    }

    public static void setFileProviderAuthority(String authority) {
        FileHelper.fileProviderAuthority = authority;
    }
}
