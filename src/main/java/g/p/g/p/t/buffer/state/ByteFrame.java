/*
 * Describes a raw byte frame by array, size, flip flag, pixel format and strides. clone gives the
 * copy its own array, while copyFrom shares the source's array.
 */
package g.p.g.p.t.buffer.state;

import java.util.Arrays;

public class ByteFrame implements Cloneable {

    public byte[] data;
    public int width;
    public int height;
    public boolean flipped;
    public int pixelFormat;
    public int rowStride;
    public int pixelStride;

    @Override
    public ByteFrame clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so the array is duplicated below; a null array
        // simply stays null in the copy.
        ByteFrame frame = (ByteFrame) super.clone();
        if (data != null) {
            frame.data = Arrays.copyOf(data, data.length);
        }
        return frame;
    }

    public void reset() {
        data = null;
        width = 0;
        height = 0;
        flipped = false;
        pixelFormat = 0;
        rowStride = 1;
    }

    public void copyFrom(ByteFrame frame) {
        if (frame == null) {
            // A null source resets this frame instead of throwing.
            reset();
            return;
        }
        // The array reference is shared, so writes through either frame show in both; use clone
        // first when independence is needed.
        data = frame.data;
        width = frame.width;
        height = frame.height;
        flipped = frame.flipped;
        pixelFormat = frame.pixelFormat;
        rowStride = frame.rowStride;
        pixelStride = frame.pixelStride;
    }

}
