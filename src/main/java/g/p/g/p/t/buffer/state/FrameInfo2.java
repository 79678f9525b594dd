/*
 * Carries one frame's flags, size, tag, timing, source info, byte buffers, area and bounds. copy
 * builds an independent frame from cloned buffers, and reset clears the buffers, tag, source info
 * and bounds.
 */
package g.p.g.p.t.buffer.state;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import camera.params.CameraSize;
import render.source.SourceMeta;

public class FrameInfo2 {

    public boolean enabled;
    public boolean mirrored;
    public int width;
    public int height;
    public Object tag;
    public TimeConsumingCollector timing;
    public SourceMeta renderInfo = null;
    public final ByteFrame dataBuffer = new ByteFrame();
    public final ByteImage bufferInfo = new ByteImage();
    public final RectF area = new RectF();
    public final CameraSize bounds = new CameraSize();


    public FrameInfo2 copy() {
        FrameInfo2 source = new FrameInfo2();
        try {
            // Cloning then copyFrom gives the new frame its own array and ByteBuffer, since
            // copyFrom alone would only share them.
            source.bufferInfo.copyFrom(bufferInfo.clone());
            source.dataBuffer.copyFrom(dataBuffer.clone());
            source.area.set(area);
            source.height = height;
            source.mirrored = mirrored;
            source.enabled = enabled;
            source.width = width;
            // timing, renderInfo and tag are shared references, not copies.
            source.timing = timing;
            source.renderInfo = renderInfo;
            source.tag = tag;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return source;
    }


    public void reset() {
        dataBuffer.reset();
        bufferInfo.reset();
        tag = null;
        renderInfo = null;
        // Bounds become zero by zero; width, height, area and the two flags are kept.
        bounds.setSize(0, 0);
    }
}
