package app.gl.pool.cache;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * Pool of framebuffers, each one keyed by its size.
 */
public interface FboCache {

    // 回收 fbo
    void recycle(Framebuffer mFbo);

    // 根据指定大小获取 fbo
    Framebuffer obtain(int width, int height);

    // 清空
    void clear();
}
