package camera.statistics;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether the device has an H.265 (HEVC) encoder and decoder, for the device info report.
 */
public class VideoCodecSupport {

    public static boolean getH265Encoder() {
        return hasCodec(true);
    }

    public static boolean getH265Decoder() {
        return hasCodec(false);
    }

    private static boolean hasCodec(boolean encoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
