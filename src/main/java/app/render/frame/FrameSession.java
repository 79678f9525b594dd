/*
 * Bundles the state objects for one frame (FrameInfo2, RenderFrame, an image state and a timing
 * collector) with flags that show whether the session is active, locked or holds data or a
 * texture.
 */
package app.render.frame;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;

public class FrameSession {

    public boolean active;
    public boolean locked;
    public boolean hasData;
    public boolean hasTexture;
    public ImageState imageState;
    public final FrameInfo2 frameInfo;
    public final RenderFrame frame;
    public final TimeConsumingCollector collector;
    public Framebuffer renderer;

    public FrameSession() {
        active = false;
        locked = false;
        frameInfo = new FrameInfo2();
        frame = new RenderFrame();
        collector = new TimeConsumingCollector();
        imageState = new ImageState();
    }

    /**
     * Clears the collected timings and both frame objects. The flags, imageState and renderer keep
     * their values.
     */
    public void reset() {
        collector.clearData();
        frameInfo.reset();
        frame.reset();
    }
}
