/*
 * Sends the last RGBA preview frame and its AI detection state to the image hub through
 * CameraSession.shareLastFrameToImageHub. It checks the engine holder under the holder's lock. If
 * no frame is cached yet, it stops keeping preview RGBA and registers a result listener that
 * shares the next frame delivered instead.
 */
package app.camera.core;

import android.util.Pair;

import app.ai.engine.component.AiDetectionState;
import app.camera.util2.CameraLog;
import app.render.input.CameraHubPipeline;
import app.runtime.task.Task;
import g.p.g.p.t.buffer.state.ByteImage;

public class ColorCorrectTask extends Task {
    public final CameraSession owner;

    public ColorCorrectTask(CameraSession owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void execute() {
        // The cached frame is read and the listener is installed under one lock, so a frame cannot
        // arrive between the check and the registration.
        synchronized (owner.engineHolder.getLock()) {
            Pair<ByteImage, Object> aiState = owner.engineHolder.getProcessorState();
            if (aiState != null && aiState.first != null) {
                CameraSession.shareLastFrameToImageHub(owner, aiState.first, (AiDetectionState) aiState.second);
                return;
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(owner.getTag(), "[ColorCorrect]getLastFrameRgba is null,wait for next frame");
            }
            // With no cached frame, RGBA keeping is switched off and the result listener below
            // becomes the path by which the next frame is shared.
            owner.engineHolder.changeKeepPreviewRGBA(false, null);
            owner.engineHolder.setResultListener(new CameraHubPipeline.ResultListener() {
                @Override
                public void onResult(ByteImage data, Object result) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(owner.getTag(), "[ColorCorrect]Next frame rgba call back");
                    }
                    CameraSession.shareLastFrameToImageHub(owner, data, (AiDetectionState) result);
                }
            });
        }
    }
}
