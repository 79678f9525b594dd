/*
 * Collects static helpers used around the web view: logging, locale and language tags, file size,
 * hashing and readability checks, download file-name guessing and APK detection, opening files in
 * another app through view intents, caching a remote image as a JPEG, and building the user agent.
 * Most log methods write only when CommonWebView.isWriteLog() is on, while logToLogger depends
 * only on the shared logger field. Several helpers read application state through
 * BaseApplication.getApplication(), so the application must exist before they run.
 */
package app.webview.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.AppMarketUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.FileCacheManager;

import app.device.DeviceTier;
import app.info.AppInfo2;
import app.io.FileUtils;
import app.io.StreamUtils;
import app.toast.ToastHelper;
import app.webview.callback.WebViewRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Properties;

public class WebViewUtils {

    /**
     * Optional sink for logToLogger; when it is null, those messages are dropped.
     */
    public static WebLogger logger;
    /**
     * Cached label resource id: 0 means it has not been read yet, or the app declares no label
     * resource.
     */
    public static int appLabelRes = 0;

    /**
     * The country is lowercased before comparing, so a zh_CN locale whose country is "CN" matches.
     */
    public static boolean isChineseLocale() {
        Locale locale = getCurrentLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        return "zh".equals(language) && "cn".equals(country);
    }

    public static boolean isChineseLanguage() {
        Locale locale = getCurrentLocale();
        String language = locale.getLanguage();
        return "zh".equals(language);
    }

    public static void openUrl(String url) {
        ToastHelper.showText(url);
    }

    public static void openAppMarket(Context context, String packageName) {
        AppMarketUtil.openAppMarket(context, packageName);
    }

    public static String decodeUnicodeEscapes(String input) {
        if (input == null) {
            return null;
        } else {
            try {
                StringBuilder builder = new StringBuilder();
                int len = input.length();

                for (int i = 0; i < len; ++i) {
                    char aChar = input.charAt(i);
                    if (aChar == '\\') {
                        if (i < len - 5 && (input.charAt(i + 1) == 'u' || input.charAt(i + 1) == 'U')) {
                            try {
                                int value = Integer.parseInt(input.substring(i + 2, i + 6), 16);
                                builder.append((char) value);
                                // Skips the u and the four digits; the loop's own increment then
                                // moves past the last digit.
                                i += 5;
                                continue;
                            } catch (NumberFormatException ex) {
                                // Bad hex keeps only the backslash here, and the next passes copy
                                // the u and the digits unchanged.
                                builder.append(input.charAt(i));
                                continue;
                            }
                        }

                        builder.append(input.charAt(i));
                    } else {
                        builder.append(input.charAt(i));
                    }
                }

                return builder.toString();
            } catch (Exception e) {
                return input;
            }
        }
    }

    public static void logInfo(String tag, String message) {
        if (CommonWebView.isWriteLog()) {
            Debug.info(tag, message);
        }
    }

    /**
     * Reports true only when the file opens, shows at least one available byte, and one byte can
     * be read. An empty file or any exception gives false, and the stream is closed in every case.
     */
    public static boolean canReadFile(@NonNull String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream( path );
            int available = fis.available();
            if( available > 0 ) {
                fis.read();
            } else {
                return false;
            }
        } catch( Exception e ) {
            WebViewUtils.logInfo("Utils", "canRead" + e);
            return false;
        } finally {
            StreamUtils.closeQuietly( fis );
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Above API 28 this returns true without checking the grant; on older releases it asks
        // hasPermission.
        return (Build.VERSION.SDK_INT > 28 || hasPermission(context, permission));
    }

    public static void logDebug(String tag, String message) {
        if (CommonWebView.isWriteLog()) {
            Debug.debug(tag, message);
        }

    }

    /**
     * Unlike the other log methods, this ignores isWriteLog and only needs a logger to be set.
     */
    public static void logToLogger(String tag, String message) {
        if (logger != null) {
            logger.log(tag, message);
        }

    }

    public static void logWarn(String tag, String message) {
        if (CommonWebView.isWriteLog()) {
            Debug.warn(tag, message);
        }

    }

    public static void logError(String tag, String message, Throwable e) {
        if (CommonWebView.isWriteLog()) {
            Debug.error(tag, message, e);
        }

    }

    /**
     * The label resource id is cached on the first call. If the app has none, the package
     * manager's label is used; otherwise the string is loaded through the given context.
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (appLabelRes == 0) {
            appLabelRes = applicationInfo.labelRes;
        }

        return appLabelRes == 0 ? context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString() : context.getString(appLabelRes);
    }

    public static CharSequence getAppLabel(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    /**
     * Turns the locale's three-letter language into a two-letter code by looking it up in the
     * lang_639_1 raw properties resource. A missing key makes the value null, and null, empty, or
     * anything not two characters long falls back to "zh". An exception in either step is logged
     * and then reaches the same check.
     */
    public static String getIso2LanguageCode() {
        String language = "";

        try {
            language = getCurrentLocale().getISO3Language();
        } catch (Exception e) {
            logError("CommonWebView", e.toString(), e);
        }

        Properties properties = new Properties();
        InputStream stream = null;

        try {
            stream = BaseApplication.getApplication().getResources().openRawResource(R.raw.lang_639_1);
            properties.load(stream);
            language = (String) properties.get(language);
        } catch (Exception e) {
            logError("CommonWebView", e.toString(), e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logError("CommonWebView", e.toString(), e);
                }
            }

        }

        if (!TextUtils.isEmpty(language) && language.length() == 2) {
            return language;
        } else {
            return "zh";
        }
    }

    /**
     * Reads the locale from the application's configuration and falls back to Locale.getDefault()
     * when that throws or yields null.
     */
    public static Locale getCurrentLocale() {
        Locale locale = null;

        try {
            locale = BaseApplication.getApplication().getResources().getConfiguration().locale;
        } catch (Exception e) {
            logError("CommonWebView", e.toString(), e);
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * Sums file lengths recursively. A missing path counts as 0, and a directory whose listing
     * returns null adds nothing.
     */
    public static long getFileOrDirSize(File fileOrDir) {
        long size = 0L;
        if (fileOrDir.exists()) {
            if (fileOrDir.isDirectory()) {
                File[] files = fileOrDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        size += getFileOrDirSize(file);
                    }
                }
            } else {
                size += fileOrDir.length();
            }
        }

        return size;
    }

    /**
     * Without a Content-Disposition header, an octet-stream type is guessed against
     * getDefaultMimeType(). Any other type is first guessed with no type and retried with the
     * given one only when that produces a .bin name. Any .bin still left then becomes .apk, and
     * String.replace changes every occurrence, so "a.bin.bin" turns into "a.apk.apk". With the
     * header, a single URLUtil guess is returned.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String fileName;
        if (TextUtils.isEmpty(contentDisposition)) {
            if ("application/octet-stream".equals(mimeType)) {
                fileName = URLUtil.guessFileName(url, null, getDefaultMimeType());
            } else {
                fileName = URLUtil.guessFileName(url, null, null);
                if (fileName.endsWith(".bin")) {
                    fileName = URLUtil.guessFileName(url, null, mimeType);
                }
            }

            if (fileName.endsWith(".bin")) {
                fileName = fileName.replace(".bin", ".apk");
            }
        } else {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        return fileName;
    }

    /**
     * Rewrites the two-letter code: "ja" gives "jp" and "ko" gives "kor". Otherwise a zh-CN locale
     * gives "zh", and any other Chinese locale, such as zh_TW, gives "tw"; all remaining codes
     * pass through unchanged.
     */
    public static String getLanguageCode() {
        String languageTag = getIso2LanguageCode();
        if (languageTag.equals("ja")) {
            languageTag = "jp";
        } else if (languageTag.equals("ko")) {
            languageTag = "kor";
        } else if (isChineseLocale()) {
            languageTag = "zh";
        } else if (isChineseLanguage()) {
            languageTag = "tw";
        }

        return languageTag;
    }

    public static String getLanguageTag() {
        String languageTag;
        // Type 10 and any number not listed here, such as 3, fall through to "en".
        switch (DeviceTier.getLanguageType()) {
            case 1:
                languageTag = "zh-Hans";
                break;
            case 2:
                languageTag = "zh-Hant";
                break;
            case 4:
                languageTag = "ko";
                break;
            case 5:
                languageTag = "ja";
                break;
            case 6:
                languageTag = "th";
                break;
            case 7:
                languageTag = "id";
                break;
            case 8:
                languageTag = "vi";
                break;
            case 9:
                languageTag = "hi";
                break;
            case 10:
            default:
                languageTag = "en";
                break;
            case 11:
                languageTag = "bo";
                break;
            case 12:
                languageTag = "es";
                break;
            case 13:
                languageTag = "pt";
        }

        return languageTag;
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, or null when opening or reading fails.
     */
    public static String md5OfFile(File file) {
        FileInputStream stream = null;
        StringBuilder builder = null;

        try {
            stream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];

            int read;
            while((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }

            byte[] md5 = digest.digest();
            // Signum 1 keeps the value positive, and the loop below pads it with leading zeros.
            // For example, a digest starting with byte 0x0f gives 31 hex digits, so one zero is
            // added.
            BigInteger value = new BigInteger(1, md5);
            builder = new StringBuilder(value.toString(16));

            while(builder.length() < 32) {
                builder.insert(0, "0");
            }
        } catch (Exception e) {
            logDebug("MTWebView", e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logDebug("MTWebView", e.getMessage());
                }
            }

        }

        return builder == null ? null : builder.toString();
    }



    /**
     * Builds package/version (android release)/lang:<lang>/isDeviceSupport64Bit:<flag> followed by
     * a fixed web view token. Four specific host package names are first replaced by fixed
     * identifiers.
     */
    public static String getUserAgent(Context context, String lang) {
        String packageName = context.getPackageName();
        if ("com.mt.mtxx.mtxx".equals(packageName)) {
            packageName = "com.renvozo.mtxx.mtxx";
        } else if ("com.renvozo.meiyancamera".equals(packageName)) {
            packageName = "com.renvozo.myxj";
        } else if ("com.renvozo.meipaimv".equals(packageName)) {
            packageName = "com.renvozo.mtmv";
        } else if ("com.renvozo.meipailite".equals(packageName)) {
            packageName = "(lite) com.renvozo.mtmv";
        }

        boolean supports64Bit = false;
        if (Build.VERSION.SDK_INT > 21) {
            supports64Bit = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        }

        // The full-version form puts a space before "(android" and the short form does not, so the
        // two strings differ in more than the version.
        if (WebViewRegistry.INSTANCE.getCommandListener().useFullVersionName(context)) {
            return packageName + "/" + AppInfo2.getFullVersionName() + " (android" + Build.VERSION.RELEASE + ")/lang:" + lang + "/isDeviceSupport64Bit:" + supports64Bit + " MTWebView/4.9.9";
        } else {
            return packageName + "/" + AppInfo2.getVersionName() + "(android" + Build.VERSION.RELEASE + ")/lang:" + lang + "/isDeviceSupport64Bit:" + supports64Bit + " MTWebView/4.9.9";
        }
    }

    /**
     * Decodes a fixed Base64 constant with Base64Util and returns it as text, or null when
     * decoding throws. guessFileName uses it for octet-stream downloads.
     */
    public static String getDefaultMimeType() {
        String type;
        try {
            type = new String(Base64Util.decodeBase64("YXBwbGljYXRpb24vdm5kLmFuZHJvaWQucGFja2FnZS1hcmNoaXZl"));
        } catch (Exception ex) {
            type = null;
        }
        return type;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info. Any exception leaves the answer false, and
     * the result is logged on each call.
     */
    public static boolean isDebugBuild() {
        boolean debug = false;
        try {
            int flags = BaseApplication.getApplication().getApplicationInfo().flags;
            debug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        logDebug("CommonWebView", "isDebug:" + debug);
        return debug;
    }

    public static String saveImageToCache(CommonWebView commonWebView, String imgUrl) {

        // Prefixing the view's hashCode makes cache names per view, and the URL's hash makes them
        // per image, so a file already present is reused without reloading.
        String fileName = commonWebView.hashCode() + FileHelper.md5Base36(imgUrl) + ".jpg";
        String path = FileCacheManager.INSTANCE.createTempPath(commonWebView, fileName);
        if (new File(path).exists()) {
            return path;
        }

        Bitmap bitmap = null;
        try {
            // submit().get() blocks the calling thread until Glide finishes. If it fails, the
            // registry's media handler below is tried instead.
            bitmap = com.bumptech.glide.Glide.with(commonWebView).asBitmap().load(imgUrl).submit().get();
        } catch (Exception e) {
            WebViewUtils.logInfo("Utils", "glide load " + e);
        }
        if (bitmap == null) {
            try {
                bitmap = WebViewRegistry.INSTANCE.getMediaHandler().loadBitmap(commonWebView, imgUrl);
            } catch (Exception e) {
                WebViewUtils.logInfo("Utils", "media tools" + e);
            }
        }
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            // Writes at quality 100. When compress reports failure, the partly written file is
            // deleted so the early exists() check cannot return it later.
            boolean state = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            StreamUtils.closeQuietly(outputStream);
            if (state) {
                return path;
            } else {
                new File(path).delete();
            }
        } catch (Exception e) {
            WebViewUtils.logInfo("Utils", "save bitmap" + e);
        }
        return null;

    }

    public static void logVerbose(String tag, String message) {
        if (CommonWebView.isWriteLog()) {
            Debug.verbose(tag, message);
        }
    }

    /**
     * 调起系统应用打开文件
     *
     * @param filePath 绝对路径
     * **/
    public static void openFile( String filePath) {
        // Resolves the cached or discovered FileProvider authority for the application and
        // delegates to openFileWithAuthority.
        openFileWithAuthority(filePath,FileHelper.getFileProviderAuthority(BaseApplication.getApplication(), new File(filePath)));
    }

    public static void openFileByUri(String relativePath, Uri fileUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);

            String mimeType = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, BaseApplication.getApplication().getContentResolver().getType(fileUri));
            } else {
                String type = FileUtils.getExtension(relativePath);
                if (!TextUtils.isEmpty(type))
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
                File file = new File(Environment.getExternalStorageDirectory(), relativePath);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }
            BaseApplication.getApplication().startActivity(intent);
        } catch ( Exception e ) {
            Debug.printStackTrace(e);
        }
    }
    /**
     * 调起系统应用打开文件
     *
     * @param filePath 绝对路径
     * @param authority fileProvider 的 authority
     * **/
    public static void openFileWithAuthority(String filePath, String authority) {
        try {
            // The MIME type stays empty when the path has no extension, and becomes null when
            // MimeTypeMap does not know the extension.
            String type = FileUtils.getExtension( filePath );
            String mimeType = "";
            if( !TextUtils.isEmpty( type ) ) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( type );
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If FileProvider rejects the authority or the path, it throws, and the catch
                // below only prints the stack trace.
                Uri apkUri = FileProvider.getUriForFile(BaseApplication.getApplication(), authority, new File(filePath));
                intent.setDataAndType(apkUri, mimeType);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
            }

            BaseApplication.getApplication().startActivity(intent);
        } catch ( Exception e ) {
            Debug.printStackTrace(e);
        }

    }

    /**
     * Passes no header or type, so guessFileName takes its no-header branch and first guesses
     * without a MIME type.
     */
    public static boolean isApkFile(String path) {
        return isApkUrl(path, null, null);
    }

    /**
     * An empty or null URL is never treated as an APK. Otherwise the lowercased guessed name must
     * end in .apk, so a .bin guess that guessFileName rewrote also counts.
     */
    public static boolean isApkUrl(String url, String contentDisposition, String mimeType) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = guessFileName(url, contentDisposition, mimeType);
            return !TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".apk");
        } else {
            return false;
        }
    }
}
