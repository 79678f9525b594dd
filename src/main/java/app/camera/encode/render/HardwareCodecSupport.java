/*
 * Scans the regular codec list for an encoder that is hardware-backed and lists the HEVC video
 * type, and stops at the first one found. From Android Q the platform's own hardware flag decides;
 * before that, any codec whose name lacks the "OMX.google." prefix counts as hardware.
 */
package app.camera.encode.render;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

/**
 * Whether the device has a hardware HEVC encoder, which the recorder's hardware mode encodes with.
 */
public final class HardwareCodecSupport {

    private HardwareCodecSupport() {
    }

    public static boolean isSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !isHardware(info)) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // The type match ignores case.
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        return !info.getName().startsWith("OMX.google.");
    }
}
