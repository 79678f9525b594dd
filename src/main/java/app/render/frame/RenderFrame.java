/*
 * Holds one frame for rendering and detection: a byte buffer with its image description, a
 * detection config, an opaque tag, timestamps, several rects, a snapshot and image params, plus
 * state flags. The buffer, its description, the rects, the snapshot and the params are created
 * once and are final, so a RenderFrame is recycled between frames rather than rebuilt.
 */
package app.render.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.ImageParams;

public class RenderFrame {

    public boolean active;
    public boolean ready;
    public boolean released;
    public boolean paused;
    public int width;
    public int height;
    
    /**
     * Opaque to this class; nothing here reads it or clears it.
     */
    public Object tag;
    public DetectConfig config;
    public final ByteFrame buffer;
    public final ByteImage bufferInfo;
    public long startTime;
    public long endTime;
    public long timestamp;

    public final RectF inputRect;
    public final RectF outputRect;
    public final Rect rect;
    public final FrameSnapshot snapshot;
    public final RectF cropRect = new RectF();
    public final RectF viewport = new RectF();
    public int orientation;
    public boolean enabled;
    public boolean cropped;
    public boolean clearCache;
    public boolean recording;
    public final ImageParams params;

    public RenderFrame() {
        buffer = new ByteFrame();
        bufferInfo = new ByteImage();
        inputRect = new RectF();
        outputRect = new RectF();
        rect = new Rect();
        snapshot = new FrameSnapshot();
        params = new ImageParams();
    }

    /**
     * Resets only the owned buffers, snapshot and params. Flags, sizes, times, tag,
     * config and the rects keep their previous values, so callers set them again for each
     * frame.
     */
    public void reset() {
        buffer.reset();
        bufferInfo.reset();
        snapshot.reset();
        params.reset();
    }
}
