/*
 * GlEngineThread subclass added only when resources are enabled, named and tagged
 * MTResourceEngine.
 */
package media.egl.queue;

public class ResourceEglEngine extends GlEngineThread {
    public ResourceEglEngine() {
        super("MTResourceEngine");
    }

    @Override
    public String getTag() {
        return "MTResourceEngine";
    }
}
