package app.render.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.ImageParams;

/**
 * Per-frame render data. The buffers, rects, snapshot and params are allocated once and reused for
 * every frame.
 */
public class RenderFrame {

    public boolean hasFrame;
    public boolean ready;
    public boolean released;
    public boolean paused;
    public int width;
    public int height;
    
    public Object payload;
    public DetectConfig detectConfig;
    public final ByteFrame byteFrame;
    public final ByteImage byteImage;
    public long captureTime;
    public long renderTime;
    public long presentTime;

    public final RectF srcRect;
    public final RectF dstRect;
    public final Rect clipRect;
    public final FrameSnapshot snapshot;
    public final ImageParams imageParams;

    public RenderFrame() {
        byteFrame = new ByteFrame();
        byteImage = new ByteImage();
        srcRect = new RectF();
        dstRect = new RectF();
        clipRect = new Rect();
        snapshot = new FrameSnapshot();
        imageParams = new ImageParams();
    }

    /**
     * Resets only the owned buffers, snapshot and params. Flags, sizes, times, payload,
     * detectConfig and the rects keep their previous values, so callers set them again for each
     * frame.
     */
    public void reset() {
        byteFrame.reset();
        byteImage.reset();
        snapshot.reset();
        imageParams.reset();
    }
}
