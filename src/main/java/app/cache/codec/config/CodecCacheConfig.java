/*
 * The decoder for a MIME type is the first codec in the regular codec list that is not an encoder
 * and lists that type, compared case-insensitively. The answer is cached under the instance lock,
 * so the list is scanned once per type.
 */
package app.cache.codec.config;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.HashMap;
import java.util.Map;

/** The decoder the device has for each video type, looked up once. */
public final class CodecCacheConfig {
    private static final CodecCacheConfig INSTANCE = new CodecCacheConfig();
    private final Map<String, String> decoders = new HashMap<>();

    public static CodecCacheConfig getInstance() {
        return INSTANCE;
    }

    public String getAvcCodec() {
        return decoderFor("video/avc");
    }

    public String getHevcCodec() {
        return decoderFor("video/hevc");
    }

    private synchronized String decoderFor(String mime) {
        // containsKey is checked instead of a null result. A type with no decoder therefore caches
        // null, is not scanned again, and its getter returns null.
        if (!decoders.containsKey(mime)) {
            String name = null;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        name = info.getName();
                        break;
                    }
                }
                if (name != null) {
                    break;
                }
            }
            decoders.put(mime, name);
        }
        return decoders.get(mime);
    }
}
