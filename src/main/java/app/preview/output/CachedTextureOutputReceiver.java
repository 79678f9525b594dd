/*
 * Keeps the most recent rendered frame instead of drawing it. When enabled, each onTextureOutput
 * call hands the previously held framebuffer back to the frame's renderer, keeps the new one and
 * copies its layout into a DrawInfo. The getters expose that framebuffer, the DrawInfo and a
 * lazily created DetectParams, so ScreenTextureOutputReceiver.drawCachedFrameToScreen can redraw
 * the frame later. release and clearCache both drop everything through CacheSlot.release.
 */
package app.preview.output;

import app.gl.config.EglFactory;
import render.engine.DetectParams;
import render.engine.Frame;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import render.engine.output.OutputReceiver;

/**
 * 缓存上一次的帧数据
 */
public class CachedTextureOutputReceiver extends OutputReceiver {

    /**
     * When false, frames pass through untouched and the cache keeps whatever it held before;
     * volatile so a toggle from another thread is seen by the next frame.
     */
    public volatile boolean enabled;
    public final CacheSlot cacheSlot = new CacheSlot();

    @Override
    public String getName() {
        return "CachedTextureOutputReceiver";
    }

    @Override
    public boolean makeCurrent() {
        return true;
    }

    @Override
    public boolean needsMakeCurrent() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean onTextureOutput(Frame displayState, FrameContext frameBuffer, int oesTexture) {
        // Returning true even while disabled reports the frame as handled, so turning caching off
        // does not fail the output step.
        if (!enabled)
            return true;

        // Only the first call after construction or after release creates the DetectParams.
        cacheSlot.init();

        // The old framebuffer is given back through the frame's renderer before being overwritten,
        // so at most one frame is held at a time.
        if (cacheSlot.framebuffer != null) {
            //释放当前缓存的framebuffer的引用
            frameBuffer.renderer.recycle(cacheSlot.framebuffer);
        }

        cacheSlot.framebuffer = frameBuffer.framebuffer;
        frameBuffer.ready = true;
        //更新缓存信息
        ScreenTextureOutputReceiver.DrawInfo drawInfo = cacheSlot.drawInfo;
        drawInfo.valid = true;
        drawInfo.textureCut = frameBuffer.recording;
        // orientation is later passed through rotationFor and transformOrientation through
        // updateTransformMatrix when the cached frame is redrawn.
        drawInfo.orientation = frameBuffer.width;
        drawInfo.transformOrientation = frameBuffer.height;
        drawInfo.displayRect.set(frameBuffer.rect);
        drawInfo.cropRect.set(frameBuffer.cropRect);
        return true;
    }

    @Override
    public void prepare(EglFactory eglCore) {

    }

    @Override
    public void release() {
        cacheSlot.release();
    }

    public void clearCache() {
        cacheSlot.release();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ScreenTextureOutputReceiver.DrawInfo getDrawInfo() {
        return cacheSlot.drawInfo;
    }

    public Framebuffer getFramebuffer() {
        return cacheSlot.framebuffer;
    }

    public DetectParams getParams() {
        return cacheSlot.params;
    }

    public boolean hasCachedFrame() {
        return cacheSlot.framebuffer != null;
    }

    public class CacheSlot {
        public DetectParams params;
        public Framebuffer framebuffer;
        public boolean initialized;
        public ScreenTextureOutputReceiver.DrawInfo drawInfo = new ScreenTextureOutputReceiver.DrawInfo();

        public void init() {
            if (initialized)
                return;
            initialized = true;
            params = new DetectParams(1);
        }

        public void release() {
            // Clearing initialized makes the next cached frame create fresh params, and
            // drawInfo.valid = false makes drawCachedFrameToScreen refuse the stale layout.
            initialized = false;
            if (framebuffer != null) {
                framebuffer.release();
                framebuffer = null;
            }
            if (params != null) {
                params.release();
                params = null;
            }
            drawInfo.valid = false;
        }
    }

}
