/*
 * Declares three event callbacks. They carry an input-engine InputState, a FrameSession, or a
 * FrameContext together with its render Frame.
 */
package media.camera.listener;

import app.render.frame.FrameSession;
import g.p.g.p.t.buffer.state.FrameContext;
import app.image.source.render.ImageInputEngine.InputState;
import render.engine.Frame;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 事件回调
 */
public interface ModelEventListener extends CameraFeature {
    void onConfigReceived(InputState state);

    void onModelUpdated(FrameSession frameSession);

    void onModelEvent(FrameContext frameContext, Frame frame);
}
