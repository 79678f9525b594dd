/*
 * GlEngineThread subclass added only when recording is enabled, named and tagged
 * MTRecordEglEngine.
 */
package media.egl.queue;

public class RecordEglEngine extends GlEngineThread {
    public RecordEglEngine() {
        super("MTRecordEglEngine");
    }

    @Override
    public String getTag() {
        return "MTRecordEglEngine";
    }
}
