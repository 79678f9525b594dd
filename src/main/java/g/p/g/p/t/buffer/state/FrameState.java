/*
 * Plain holder for a frame's size, format, orientation, timestamp, flags, texture id and nested
 * parameter and byte holders.
 */
package g.p.g.p.t.buffer.state;

public class FrameState {

    public int width;
    public int height;
    public int format;
    public int orientation;
    public long timestamp;
    public boolean flipped;
    public boolean ready;
    public int texture;
    public final ImageParams params = new ImageParams();
    public final ByteFrame buffer = new ByteFrame();
    public final ByteImage info = new ByteImage();

}
