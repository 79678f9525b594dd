package lib.camera.core.media.render.arch.detect.source;

import java.util.ArrayList;
import java.util.List;

import app.gl.pool.cache.FboCache;
import g.p.g.p.t.buffer.state.Framebuffer;
import render.consumer.RendererManager;

/**
 * Source stages that redraw the camera frame before detection. Each enabled stage draws the
 * current buffer into a fresh one from the cache (a stage that returns its input passes); the last
 * result is the frame's new buffer.
 */
public class SourceRendererManager {

    public final List<RendererManager.RenderStage> stages = new ArrayList<>();

    public RenderResult render(Framebuffer input, FboCache cache) {
        RenderResult result = new RenderResult();
        Framebuffer current = input;
        for (int i = 0; i < stages.size(); i++) {
            RendererManager.RenderStage stage = stages.get(i);
            if (!stage.isEnabled()) {
                continue;
            }
            Framebuffer out = cache.obtain(current.getWidth(), current.getHeight());
            int texture = stage.process(current.getFboId(), out.getFboId(),
                    current.getTextureId(), out.getTextureId(), current.getWidth(), current.getHeight());
            if (texture == out.getTextureId()) {
                if (current != input) {
                    cache.recycle(current);
                }
                current = out;
            } else {
                cache.recycle(out);
            }
        }
        result.output = current;
        return result;
    }

    public static class RenderResult {
        public Framebuffer output;
    }
}
