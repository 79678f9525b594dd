package share.sdk.sns.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import app.webview.media.FileHelper;

/** App facts the platforms send along: name, package and shareable file addresses. */
public final class AppUtils {

    private AppUtils() {
    }

    /** The app's string resource of that name, else its label. */
    public static String getAppName(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A content Uri of the file through the app's FileProvider (the given authority, else the one
     * the manifest declares), or a file Uri when there is none.
     */
    public static Uri getFileUri(Context context, String authority, File file) {
        String auth = TextUtils.isEmpty(authority) ? FileHelper.getFileProviderAuthority(context, file) : authority;
        if (!TextUtils.isEmpty(auth)) {
            try {
                return FileProvider.getUriForFile(context, auth, file);
            } catch (IllegalArgumentException e) {
                // the file lies outside the provider's paths
            }
        }
        return Uri.fromFile(file);
    }
}
