/*
 * Mutable holder for one camera frame: pixel buffer, size, rotation, stride, format and preview
 * size, plus a reusable ByteImage and ByteFrame that reset clears.
 */
package app.sdk.camera.kit.core.effect.engine.frame;

import android.graphics.Rect;

import camera.params.AspectRatioOption;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;

import java.nio.ByteBuffer;

public class FrameData {

    public int count = 0;

    public long timestamp;

    public ByteBuffer buffer;

    public int width;

    public int height;

    public int rotation;

    public boolean flipped;

    public int rowStride;

    public AspectRatioOption aspectRatio;

    public int pixelFormat;

    public byte[] data;

    public int previewWidth;

    public int previewHeight;

    /**
     * Defaults to a 1×1 rectangle at the origin, not an empty one.
     */
    public Rect region = new Rect(0, 0, 1, 1);

    public final ByteImage image = new ByteImage();

    public final ByteFrame frame = new ByteFrame();

    public boolean ready;

    public boolean pending;

    public int index = 0;

    public FrameData() {
        new Rect();
    }

    /**
     * Clears only image and frame; every public field keeps its value.
     */
    public void reset() {
        image.reset();
        frame.reset();
    }
}
