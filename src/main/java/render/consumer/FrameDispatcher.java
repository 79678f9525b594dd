/*
 * Callback through which a drawn frame's state and framebuffer cache are dispatched.
 */
package render.consumer;

import g.p.g.p.t.buffer.state.FrameContext;
import app.gl.pool.cache.FboCache;

/**
 * 分发纹理绘制
 */
public interface FrameDispatcher {
    void onDispatchDraw(FrameContext event, FboCache renderer);
}
