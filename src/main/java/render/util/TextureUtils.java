package render.util;

import java.nio.ByteBuffer;

import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;

/**
 * Conversions between the image holders that feed textures.
 */
public final class TextureUtils {

    private TextureUtils() {
    }

    /** Copies an image's pixels into a byte frame of the same size and row stride; null for null. */
    public static ByteFrame toFrame(ByteImage image) {
        if (image == null || image.buffer == null) {
            return null;
        }
        ByteBuffer src = image.buffer.duplicate();
        src.position(0);
        ByteFrame frame = new ByteFrame();
        frame.data = new byte[src.remaining()];
        src.get(frame.data);
        frame.width = image.width;
        frame.height = image.height;
        frame.rowStride = image.rowStride;
        return frame;
    }
}
