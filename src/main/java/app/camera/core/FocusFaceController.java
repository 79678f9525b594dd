/*
 * Sets up tap focus, first-frame focus and face-driven exposure for the camera and exposes them to
 * the node graph. The constructor builds a FocusManager whose size and focus view come from its
 * arguments, a FaceFocusExposure that measures face brightness in YUV frames, and a
 * ShakenFocusExposure. The last two are wired to each other in both directions. A face receiver
 * converts the first detected face's bounds into frame pixels and passes them to
 * FaceFocusExposure. First-frame focus is enabled at construction, disabled once it succeeds on
 * the first frame, and re-enabled when the preview is released.
 */
package app.camera.core;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import ai.face.detector.FaceNodesReceiver;
import app.ai.engine.component.DetectorFrameState;
import camera.focus.FaceFocusExposure;
import camera.focus.ShakenFocusExposure;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize;
import focus.FocusManager;
import g.p.g.p.g.r.o.callback.NodeProvider;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import graph.nodes.ServerAwareNode;
import media.camera.listener.CameraSetupListener;

import java.util.List;

public class FocusFaceController extends ServerAwareNode implements NodeProvider, CameraSetupListener {
    public FocusManager cameraSettings;
    public FaceFocusExposure focusManager;
    public ShakenFocusExposure focusStateListener;
    public FaceNodesReceiver faceDetectionListener;

    /**
     * size is used for both sides of the focus area. autolock decides whether focus locks on the
     * first frame, and trackFace is what the face receiver reports from isTracking.
     */
    public FocusFaceController(Context context, boolean trackFace, @IdRes int focusViewId, int size, boolean autolock) {
        FocusManager.Builder attr = new FocusManager.Builder(size, size);
        attr.setFocusViewId(focusViewId);
        // Taps only focus. The second metering call enables focus plus metering through its true
        // flag.
        attr.setTapMode("FOCUS_ONLY", false);
        attr.setMeteringMode("FOCUS_AND_METERING", true);
        attr.setLockOnFirstFrame(autolock);
        cameraSettings = attr.build();
        // Brightness is the average over the face rectangle in the YUV frame, read with the given
        // width, height and stride.
        focusManager = new FaceFocusExposure(cameraSettings, new FaceFocusExposure.BrightnessCalculator() {
            @Override
            public int computeBrightness(byte[] yuv, int width, int height, int stride, RectF face) {
                return YuvUtils.calculateAvgBrightness(yuv, width, height, stride, face);
            }
        });
        // The brightness bounds are set here, and metering starts disabled.
        focusManager.setBrightnessRange(80, 170);
        focusManager.setMeteringEnabled(false);
        focusStateListener = new ShakenFocusExposure(context);
        // The shake detector notifies FaceFocusExposure of focus and exposure state changes, and
        // FaceFocusExposure reports face movement back to it.
        focusStateListener.addOnFocusExposureStateListener(focusManager);
        focusManager.setFaceMoveListener(focusStateListener);
        faceDetectionListener = new FaceNodesReceiver() {
            // This rectangle is reused for every result instead of being allocated per frame.
            private RectF faceRect = new RectF();

            @Override
            public boolean isTracking() {
                return trackFace;
            }

            @Override
            public void detectFace(MTFaceOption option, DetectorFrameState arguments) {
            }

            @Override
            public void setServer(NodeServer server) {
            }

            @Override
            public void setFaceResult(MTFaceResult result) {
                // A missing result or an empty face list is reported as zero faces with null
                // bounds, so FaceFocusExposure can react to faces being lost.
                if (result == null || result.faces == null || result.faces.length == 0) {
                    focusManager.onFaceDetected(0, null, null);
                    return;
                }
                MTAiEngineSize size = result.size;
                int width = size.width;
                int height = size.height;
                // The bounds are multiplied by the result size to give pixels; for example, a left
                // of 0.25 in a frame 720 wide becomes 180.
                faceRect.set(result.faces[0].faceBounds.left * width,
                        result.faces[0].faceBounds.top * height,
                        result.faces[0].faceBounds.right * width,
                        result.faces[0].faceBounds.bottom * height);
                // Only the first face sets the rectangle, but the full face count is passed on.
                focusManager.onFaceDetected(result.faces.length, result.faces[0].faceBounds, faceRect);
            }
        };
        // First-frame focus starts enabled, so the first frame of the first preview tries to focus
        // the center.
        setFocusEnabled(true);
    }

    public void setFocusEnabled(boolean enable) {
        cameraSettings.setFirstFrameFocusEnabled(enable);
    }

    @Override
    public void collectNodes(@NonNull List<Node> localRenderers) {
        localRenderers.add(cameraSettings);
        localRenderers.add(focusManager);
        localRenderers.add(focusStateListener);
        localRenderers.add(faceDetectionListener);
    }

    @Override
    public void onFirstFrameAvailable() {
        // The flag is cleared only when the center focus succeeds; otherwise later frames that
        // reach this callback try again.
        if (cameraSettings.tryFocusCenterOnFirstFrame()) {
            cameraSettings.setFirstFrameFocusEnabled(false);
        }
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig config) {

    }

    @Override
    public void onPreviewReleased() {
        // Releasing the preview re-arms first-frame focus for the next preview.
        cameraSettings.setFirstFrameFocusEnabled(true);
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption lastRatio, @NonNull AspectRatioOption aspectRatio) {

    }

    @Override
    public void onPreviewPaused() {

    }

    @Override
    public void onPreviewResumed() {

    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPreviewError(String error) {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onPreviewRestarted() {

    }

    @Override
    public void onPreviewBound() {

    }

    @Override
    public void onPreviewAttached() {

    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption view) {

    }

    @Override
    public void onPreviewMessage(String msg) {

    }
}
