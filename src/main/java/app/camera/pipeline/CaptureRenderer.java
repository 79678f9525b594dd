/*
 * Adds a detector node to the pipeline, chosen by source index. Index 0 gets a scene recognizer
 * built with the fbo cache, and any other index a result forwarder. The render context is then
 * prepared.
 */
package app.camera.pipeline;

import androidx.annotation.Nullable;

import app.camera.scene.DetectorBase;
import app.camera.scene.ResultForwarder;
import app.camera.scene.SceneRecognizer;
import app.input.source.SourceAttribute;
import app.input.source.SourceMetadata;
import render.config.ComponentConfig;
import media.render.context.RenderContext;

public class CaptureRenderer extends SourceMetadata {

    public RenderContext renderContext;
    public ComponentConfig fboCache;

    public CaptureRenderer(RenderContext context) {
        this.renderContext = context;
    }

    /**
     * Each call adds a new node and prepares the context, then returns null. For index 0,
     * setFboCache must run first or the recognizer is built with a null cache.
     */
    @Nullable
    @Override
    public SourceAttribute getAttribute() {
        switch (getSourceIndex()) {
            case 0: {
                DetectorBase detector = new SceneRecognizer(fboCache);
                getPipeline().addNode(detector);
            }
            break;
            default: {
                DetectorBase detector = new ResultForwarder();
                getPipeline().addNode(detector);
            }
            break;
        }

        renderContext.prepare();
        return null;
    }

    public void setFboCache(ComponentConfig fboCache) {
        this.fboCache = fboCache;
    }

}
