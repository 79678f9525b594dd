package render.consumer;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * Takes back a framebuffer that a frame no longer needs, to pool it or release it.
 */
public interface RenderCacheListener {
    void onFrame(Framebuffer framebuffer);
}
