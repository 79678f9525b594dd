package app.lib.scheme.util;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The link with its scheme in lower case ("MTEC://…" and "mtec://…" route alike).
     */
    public static Uri normalize(Uri uri) {
        return uri == null ? null : uri.normalizeScheme();
    }
}
