/*
 * Mutable per-frame render state: status flags, times, size, an FBO cache, timing and detection
 * settings, the current Framebuffer, and nested byte and parameter holders. The nested holders are
 * final and reused, so reset clears them in place rather than replacing them.
 */
package g.p.g.p.t.buffer.state;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import app.detect.DetectConfig;
import app.gl.pool.cache.FboCache;

public class FrameContext {

    public boolean ready;
    public boolean paused;
    public boolean active;
    public boolean rendering;
    public boolean recording;

    public long startTime;
    public long endTime;
    public long timestamp;

    public int height;
    public int width;

    public FboCache renderer;

    public TimeConsumingCollector timing;
    public DetectConfig config;

    public Framebuffer framebuffer;

    public final ByteImage bufferInfo = new ByteImage();

    public final ByteFrame buffer = new ByteFrame();

    public final RectF viewport = new RectF();
    public final RectF cropRect = new RectF();
    public final Rect rect = new Rect();

    public final ImageParams params = new ImageParams();

    public void reset() {
        // Only the framebuffer reference is dropped; its GL objects are not released here.
        framebuffer = null;
        buffer.reset();
        bufferInfo.reset();
        params.reset();
        // Times, size, renderer, timing, config and the flags other than recording and ready keep
        // their values across reset.
        recording = false;
        ready = false;
    }
}
