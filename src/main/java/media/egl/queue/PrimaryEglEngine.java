/*
 * GlEngineThread subclass that EngineQueueImpl always places first, named and tagged
 * MTPrimaryEglEngine.
 */
package media.egl.queue;

public class PrimaryEglEngine extends GlEngineThread {
    public PrimaryEglEngine() {
        super("MTPrimaryEglEngine");
    }

    @Override
    public String getTag() {
        return "MTPrimaryEglEngine";
    }
}
