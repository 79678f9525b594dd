/*
 * Holds an app's id, its root server address and the numeric id taken from the app id, all checked
 * when it is built. fromContext reads the id and an optional base address from string resources
 * and returns null instead of throwing when anything is missing or invalid. RemoteApp takes the
 * resulting config and registers it as a component dependency.
 */
package remote.app;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import lib.sdk.remote.components.Preconditions;
import app.device2.ResourceReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 远程应用的应用程序级配置。
 * <p>
 * 这个类存储了 initializeApp() 等 API 需要的应用程序标识值和根地址。
 */
public final class AppConfig {

    public final String appId;
    public final String baseUrl;

    // 从 appId 截取的数字应用程序ID。
    // 如果appId是非标准格式，这个字段为null。
    // 例如： appId为 "1:1234567890:android:0123456789abcdef"，
    // 截取的numericAppId值就为 "1234567890"。
    public final String numericAppId;

    /**
     * A null, empty or whitespace-only appId such as "  " is rejected before any field is set.
     */
    public AppConfig(@NonNull String appId, @Nullable String baseUrl) {
        Preconditions.checkArgument(!isBlank(appId), "ApplicationId must be set.");

        this.appId = appId;
        // A null or empty baseUrl falls back to the system property and then to the built-in
        // default.
        if (TextUtils.isEmpty(baseUrl)) {
            // 未指定时使用默认根地址.
            // The app's server setting (system property dalvovia.server) comes before the default.
            this.baseUrl = System.getProperty("dalvovia.server", "https://api-remote.example");
        } else {
            if (baseUrl.endsWith("/")) {
                throw new IllegalArgumentException("请移除 base url 末尾的 `/` 字符");
            }

            this.baseUrl = baseUrl;
        }

        // Computed once here. A non-matching appId leaves numericAppId null instead of throwing.
        this.numericAppId = parseNumericId(appId);
    }

    /**
     * Matcher.matches requires the whole string to match. So "2:42:web:ff" gives "42", while
     * "2:42:web:FF" (uppercase hex) and "2:42:web:ff:x" (an extra part) both give null.
     */
    public static String parseNumericId(String appId) {
        Matcher matcher = appIdPattern.matcher(appId);
        return matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * Group 1 is the digit run between the first and second colons. The platform must be exactly
     * android, ios or web.
     */
    public static final Pattern appIdPattern = Pattern.compile("^[^:]+:([0-9]+):(android|ios|web):([0-9a-f]+)");

    /**
     *  从包资源中读取 AppConfig
     *
     * @param context context
     * @return AppConfig or null
     */
    @Nullable
    public static AppConfig fromContext(@NonNull Context context) {
        // Without resources no lookup is possible, so the method returns null instead of letting
        // the lookup throw.
        if(context.getResources() == null) {
            return null;
        }

        try {
            String appId = ResourceReader.getStringResource(context, "meitu_remote_app_id");
            String baseUrl = null;
            // A failed base-URL lookup leaves baseUrl null, which the constructor turns into the
            // default address.
            try {
                // baseUrl 可选
                baseUrl = ResourceReader.getStringResource(context, "meitu_remote_base_url");
            } catch (Exception ignore) {

            }
            // Only a null or empty id is caught here. A whitespace-only id makes the constructor
            // throw, and the outer catch turns that into null.
            if(TextUtils.isEmpty(appId)) {
                return null;
            }

            // A base URL ending in "/" also throws here and ends up as a null result.
            return new AppConfig(appId, baseUrl);
        } catch (Exception ignore) {

        }

        return null;
    }

    /**
     * Trims before checking, so null, "" and "   " are all blank.
     */
    public static boolean isBlank(@Nullable String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 返回此RemoteApp appId的非null值 */
    @NonNull
    public String getAppId() {
        return appId;
    }

    /** 返回此RemoteApp根远程地址的非null值 */
    @NonNull
    public String getBaseUrl() {
        return baseUrl;
    }

    /** 返回此RemoteApp数字应用程序ID（如果不可用，则为null） */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String getNumericAppId() {
        // Holds the value parsed in the constructor, which is null for non-standard app ids.
        return numericAppId;
    }
}
