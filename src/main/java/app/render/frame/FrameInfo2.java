/*
 * Groups the mutable state a renderer reads and writes for one frame: texture data, image params,
 * rects, a snapshot and a render slot, plus size, timing, orientation and mirror fields. The owned
 * objects are final and reused from frame to frame, and reset clears only part of this state.
 */
package app.render.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import g.p.g.p.t.buffer.state.ImageParams;

public class FrameInfo2 {

    public final TextureData textureData = new TextureData();
    public final ImageParams imageParams = new ImageParams();
    public final RectF cropRect = new RectF();
    public final Rect dirtyRect = new Rect();
    public final FrameSnapshot snapshot = new FrameSnapshot();
    public final RenderSlot renderSlot = new RenderSlot();
    public boolean needRender = true;
    public boolean dirty;
    public int width;
    public int height;
    public long startTime;
    public long endTime;
    public String label;
    public boolean paused;
    public boolean clearCache;
    public int textureOrientation;
    public int processOrientation;
    public final RectF previewRect = new RectF();
    public final Rect viewport = new Rect();
    public boolean mirrored;


    /**
     * Sizes, times, rects, orientations, label and needRender keep their values. renderSlot only
     * drops its references.
     */
    public void reset() {
        dirty = false;
        snapshot.reset();
        imageParams.reset();
        renderSlot.clear();
    }
}
