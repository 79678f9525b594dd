package app.render.hook;

import android.content.Context;

import java.io.File;

import app.dump.MediaDumpControl;
import app.state.AppState;
import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * Base of the continuous frame dumpers that MediaDumpControl holds per hub type: a RenderCallback
 * that turns the render events into dumps (detect = framebuffer, output = texture, data = AI
 * result, input = text) under the hub type's dump directory. A dump session runs from
 * reportStats (the hub's startDumpFrameContinues) to reset; textures are read back only while the
 * app's dump switch is on.
 */
public abstract class AiFeatureBase implements RenderCallback {

    private final Context context;
    private final int type;
    private volatile RenderStats stats;

    public AiFeatureBase(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public abstract void dumpFramebuffer(long pts, String dumpDirName, String name, Framebuffer framebuffer);

    public abstract void dumpTextureFrame(long pts, String dumpDirName, String name, int texture, int width, int height);

    public abstract void dumpAiResult(long pts, String dumpDirName, Object aiResult);

    public abstract void dumpText(long pts, String dumpDirName, String name, String text);

    public String getDumpDir() {
        File dir = MediaDumpControl.getTypeDir(context, type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), MediaDumpControl.getTypePrefix(type) + "continuous");
        }
        return dir.getPath();
    }

    public boolean isDumpEnabled() {
        return stats != null;
    }

    /** Every frame of a running dump session is dumped. */
    public boolean shouldDump(long pts) {
        return isDumpEnabled();
    }

    public boolean isBitmapDumpEnabled() {
        return AppState.getInstance().getConfig().isDumpEnabled();
    }

    @Override
    public void reportStats(RenderStats stats) {
        this.stats = stats;
    }

    @Override
    public void reset() {
        stats = null;
    }

    @Override
    public boolean isEnabled() {
        return isDumpEnabled();
    }

    @Override
    public boolean isCancelled(long requestID) {
        return false;
    }

    @Override
    public void onDetect(long requestID, String phase, String key, Framebuffer framebuffer) {
        dumpFramebuffer(requestID, phase, key, framebuffer);
    }

    @Override
    public void onOutput(long requestID, String phase, String key, int texture, int width, int height) {
        dumpTextureFrame(requestID, phase, key, texture, width, height);
    }

    @Override
    public void onData(long requestID, String stage, Object data) {
        dumpAiResult(requestID, stage, data);
    }

    @Override
    public void onInput(long requestID, String phase, String key, String text) {
        dumpText(requestID, phase, key, text);
    }

    @Override
    public void onRelease(long requestID) {
    }

    @Override
    public void onStart(long requestID) {
    }

    @Override
    public void onFinish(long requestID) {
    }

    @Override
    public void markProduced(long requestID) {
    }

    @Override
    public void markUpdated(long requestID) {
    }
}
