/*
 * Implements every RenderCallback method as a no-op. isEnabled and isCancelled both return false,
 * and the start, finish, marking, input, detect, output, data, stats, reset and release methods
 * ignore their arguments. It can be passed wherever a callback is required but nothing should be
 * reported.
 */
package app.render.hook;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * 空操作 的 {@link RenderCallback}
 */
public class NoOpRenderCallback implements RenderCallback {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isCancelled(long requestID) {
        // No request ID is ever reported as cancelled.
        return false;
    }

    @Override
    public void onDetect(long requestID, String phase, String key, Framebuffer detectData) {

    }

    @Override
    public void onData(long requestID, String stage, Object data) { }

    @Override
    public void onInput(long requestID, String phase, String key, String stage) { }

    @Override
    public void onStart(long requestID) { }

    @Override
    public void onFinish(long requestID) { }

    @Override
    public void markProduced(long requestID) { }

    @Override
    public void markUpdated(long requestID) { }

    @Override
    public void reportStats(RenderStats stats) { }

    @Override
    public void onOutput(long requestID, String phase, String key, int layerIndex, int width, int height) { }

    @Override
    public void reset() { }

    @Override
    public void onRelease(long requestID) { }
}
