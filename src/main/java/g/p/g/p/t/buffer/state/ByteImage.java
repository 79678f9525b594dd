/*
 * Describes pixel data held in a ByteBuffer with its size, start offset and strides. clone swaps
 * in a buffer from ImageLoadUtils.copyBuffer, while copyFrom keeps the same buffer reference.
 */
package g.p.g.p.t.buffer.state;

import app.camera.util2.ImageLoadUtils;

import java.nio.ByteBuffer;

public class ByteImage implements Cloneable {

    public ByteBuffer buffer;
    public int width;
    public int height;
    public int pixelOffset;
    public int rowStride;
    public int pixelStride;

    @Override
    public ByteImage clone() throws CloneNotSupportedException {
        ByteImage info = (ByteImage) super.clone();
        if (buffer != null) {
            // super.clone left the original reference in place; it is replaced here only when a
            // buffer exists.
            info.buffer = ImageLoadUtils.copyBuffer(buffer);
        }
        return info;
    }

    public void reset() {
        buffer = null;
        width = 0;
        height = 0;
        rowStride = 0;
        pixelOffset = 0;
        // Reset leaves a pixel stride of 1 and a row stride of 0.
        pixelStride = 1;
    }


    public void copyFrom(ByteImage info) {
        if (info == null) {
            reset();
            return;
        }
        // Sharing the ByteBuffer also shares its position and limit with the source.
        buffer = info.buffer;
        width = info.width;
        height = info.height;
        rowStride = info.rowStride;
        pixelOffset = info.pixelOffset;
        pixelStride = info.pixelStride;
    }
}
