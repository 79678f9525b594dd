package analytics.network;

import okhttp3.MediaType;

/**
 * The media type of the AB-testing request bodies (binary).
 */
public final class MediaTypes {
    public static final MediaType mediaType = MediaType.parse("application/octet-stream");

    private MediaTypes() {
    }
}
