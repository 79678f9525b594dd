/*
 * GlEngineThread subclass added only when multi-threaded, named and tagged MTRenderEglEngine.
 */
package media.egl.queue;

public class RenderEglEngine extends GlEngineThread {
    public RenderEglEngine() {
        super("MTRenderEglEngine");
    }

    @Override
    public String getTag() {
        return "MTRenderEglEngine";
    }
}
