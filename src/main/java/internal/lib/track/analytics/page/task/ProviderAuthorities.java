package internal.lib.track.analytics.page.task;

import android.content.Context;

/**
 * Authority and URIs of the page-task provider (ActivityTaskProvider): "<package>.analytics.ActivityTaskProvider".
 */
public final class ProviderAuthorities {
    private ProviderAuthorities() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".analytics.ActivityTaskProvider";
    }

    /** content://authority/path */
    public static String buildUri(Context context, String path) {
        // path is appended without encoding, so a leading slash produces a double slash.
        return "content://" + getAuthority(context) + "/" + path;
    }

    public static String getUri(Context context, String path) {
        return buildUri(context, path);
    }

    public static String getUrl(Context context, String path) {
        return buildUri(context, path);
    }
}
