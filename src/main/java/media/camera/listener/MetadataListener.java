/*
 * Declares one callback that delivers a FrameState, plus two deprecated events with no arguments.
 */
package media.camera.listener;

import g.p.g.p.t.buffer.state.FrameState;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface MetadataListener extends CameraFeature {
    void onMetadataReceived(FrameState frameState);
    @Deprecated
    void onLegacyEventA();
    @Deprecated
    void onLegacyEventB();
}
