package lib.camera.core.media.render.arch.detect.source;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * The framebuffer a source processor draws the frame into.
 */
public class FrameTarget {
    public Framebuffer renderer;
}
