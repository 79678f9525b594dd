/*
 * Forwards each drawn frame to the registered listener, skipping frames whose buffer is null and
 * doing nothing while no listener is set.
 */
package app.camera.capture;

import g.p.g.p.t.buffer.state.FrameContext;
import app.gl.pool.cache.FboCache;

public class ResultForwarder implements render.consumer.FrameDispatcher {
    
    public interface ResultListener {
        void onResult(FrameContext result);
    }

    public ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDispatchDraw(FrameContext frame, FboCache cache) {
        // Read once, so a setListener call from another thread cannot clear it between the check
        // and the call.
        ResultListener current = listener;
        if (current != null && frame.buffer != null) {
            current.onResult(frame);
        }
    }
}
