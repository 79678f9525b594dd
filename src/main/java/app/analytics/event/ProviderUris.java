package app.analytics.event;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ProviderUris {
    /**
     * Cached after the first call and never reset, so every later call reuses the first context's
     * package name.
     */
    public static String authority;

    public static Uri buildUri(Context context, int key) {
        // Locale.US keeps %d as ASCII digits whatever the device locale is.
        String uri = String.format(Locale.US, "content://%s/%s/%d",
                getAuthority(context),
                "internal_bridge",
                key);
        return Uri.parse(uri);
    }

    public static String getAuthority(Context context) {
        if (authority != null) {
            return authority;
        }
        authority = context.getPackageName() + ".analytics.zipper";
        return authority;
    }

}
