/*
 * Camera-preview renderer that turns each available camera frame into a filled frame session,
 * drawing all per-frame geometry, orientation and mirroring from one preview-info engine held in
 * its RendererState. Setters called from other threads mostly post tasks, so engine state changes
 * on the render task thread between frames. A still capture is armed in two steps: drawFrame
 * stores the request in the state's snapshot, then the next frame's updateTexture and
 * prepareFrameData swap in the capture size, copy the snapshot into that session and disarm it.
 * Each prepared frame also gets a framebuffer from the base class's buffer pool and is recorded in
 * dump cache 0.
 */
package render.engine.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import app.dump.MediaDumpControl;
import app.render.frame.FrameSession;
import app.render.frame.FrameSnapshot;
import app.render.frame.TextureData;
import app.render.input.CameraPreviewInfoManager;
import app.runtime.task.Task;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;
import render.engine.listener.TaskListener;

public abstract class CameraRenderer extends FrameRenderer<CameraRenderer.RendererState> {

    /**
     * Inner-class instance, so code that only holds the trigger can still run handleFrameAvailable
     * on this renderer.
     */
    public final FrameTrigger frameTrigger;

    public CameraRenderer(TaskListener engineControl, int produceMaxCount) {
        // Queue id 0 matches the dump cache index that prepareFrameData marks, so
        // release(FrameSession) reports to the same cache.
        super(engineControl, produceMaxCount, new RendererState(), 0);
        this.frameTrigger = new FrameTrigger();
    }

    @Override
    public void release() {
        super.release();
    }

    public FrameTrigger getFrameTrigger() {
        return this.frameTrigger;
    }

    @Override
    public void setCaptureEnabled(boolean supportCapture) {
        // Applied at once on the caller's thread rather than posted; prepareFrameData reads it
        // back as the session's cropOutput flag.
        this.frameInfo.engine.setCropOutputEnabled(supportCapture);
    }

    public void setCameraFacing(final boolean isFacingFront) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "setCameraFacing");
        }

        //这里不需要关注结果
        postTask(new Task("setCameraFacing") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "setCameraFacing:" + isFacingFront);
                }
                // The facing flag later drives the session's mirrored value and, during capture,
                // the snapshot's mirror value.
                frameInfo.engine.setFrontFacing(isFacingFront);
            }
        });
    }

    /**
     * Holds no state of its own; each trigger() runs the full availability checks in
     * handleFrameAvailable.
     */
    public class FrameTrigger {
        public void trigger() {
            handleFrameAvailable();
        }
    }

    @Override
    public void prepareFrameData(FrameSession session) {

        RendererState frameInfo = this.frameInfo;

        // The engine is updated before any of its values are copied into the session.
        frameInfo.engine.update();
        session.imageState = frameInfo.engine.getActivePreviewTexture();

        int width = frameInfo.engine.getOutputWidth();
        int height = frameInfo.engine.getOutputHeight();

        // drop cached buffers once the output size is no longer cached in either orientation
        boolean needClearCache = !getBufferPool().containsSize(width, height)
                && !getBufferPool().containsSize(height, width);

        // The pool is rebuilt only when it reports neither orientation of the output size, so a
        // 1080x1920 output turning into 1920x1080 keeps its buffers, while a change to 720x1280
        // clears them.
        if (needClearCache) {
            CameraLog.logVerbose(getTag(), "clear cache");
            // Both orientations are registered before the pool's buffers are cleared, so buffers
            // of the old size are dropped and the next obtain allocates at the new size.
            getBufferPool().clearSizes();
            getBufferPool().addSize(width, height);
            getBufferPool().addSize(height, width);
            getBufferPool().clear();
        }

        app.render.frame.FrameInfo2 currFrameInfo = session.frameInfo;

        // startTime carries the stream id set through setStreamDataId, and endTime the frame
        // counter after increment, so the first frame gets endTime 1, the second 2, and so on.
        currFrameInfo.startTime = frameInfo.streamDataId;
        currFrameInfo.endTime = ++frameInfo.frameCount;
        // Tells later stages that this frame is the one on which the pool was cleared.
        currFrameInfo.clearCache = needClearCache;

        currFrameInfo.mirrored = frameInfo.engine.isFrontFacing();

        currFrameInfo.textureOrientation = frameInfo.engine.getTextureOrientation();
        currFrameInfo.processOrientation = frameInfo.engine.getProcessOrientation();

        currFrameInfo.cropRect.set(frameInfo.engine.getCropRegion());
        currFrameInfo.viewport.set(frameInfo.engine.getViewport());

        TextureData currTextureData = currFrameInfo.textureData;
        currTextureData.cropInfo.copyFrom(frameInfo.engine.getTextureTransform());
        currTextureData.cropRect.set(frameInfo.engine.getOutputCrop());
        currTextureData.cropOutput = frameInfo.engine.isCropOutputEnabled();
        currTextureData.transformMatrix = frameInfo.engine.getTransformMatrix();
        currTextureData.inputSize.copyFrom(frameInfo.engine.getDisplaySize());
        currTextureData.previewSize.copyFrom(frameInfo.engine.getPreviewSize());
        currTextureData.aspectRatio = frameInfo.engine.getListener();
        currTextureData.scaleFactor = frameInfo.engine.getZoom();
        currTextureData.outputSize.setSize(frameInfo.engine.getOutputWidth(), frameInfo.engine.getOutputHeight());

        // True only after drawFrame's task has armed a capture and before a frame has consumed it.
        if (frameInfo.frameInfo.valid) {
            FrameSnapshot old = currFrameInfo.snapshot;
            old.copyFrom(frameInfo.frameInfo);

            // The snapshot is mirrored only when auto-mirroring is disabled and the camera faces
            // front; any other combination gives false.
            old.mirror = frameInfo.engine.isDisableAutoMirror() && frameInfo.engine.isFrontFacing();

            // Disarming here means only one session carries the capture snapshot, and
            // updateTexture stops reporting a capture on the next frame.
            frameInfo.frameInfo.valid = false;

            // Sets the preview size from the sensor size that updateTexture saved when it switched
            // to the capture size.
            frameInfo.engine.setPreviewSize(frameInfo.engine.getSensorSize());


            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getTag(), "packRenderParamInfo SurfaceTextureSize w，h:"
                        + frameInfo.engine.getPreviewTextureSize().width
                        + " "
                        + frameInfo.engine.getPreviewTextureSize().height);
            }
        }

        // Obtained after any pool clear above, so the buffer matches the current output size.
        Framebuffer fbo = getBufferPool().obtain(frameInfo.engine.getOutputWidth(), frameInfo.engine.getOutputHeight());
        session.renderer = fbo;

        // Only capture frames are marked updated; every frame, capture or not, is marked produced,
        // both keyed by the endTime frame number.
        if (session.frameInfo.snapshot.valid) {
            MediaDumpControl.getInstance().getCache(
                    0).markUpdated(session.frameInfo.endTime);
        }

        MediaDumpControl.getInstance().getCache(0).markProduced(session.frameInfo.endTime);
    }

    @Override
    public void drawFrame(final RenderContract.DrawListener bitmapListener, final RenderContract.DrawListener textureListener, final int processOrientation, final CameraSize size, final boolean isMirrorReversed) {

        postTask(new Task("capture") {

            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "need capture image " + size);
                }

                // A null size falls back to the current preview texture size.
                CameraSize cameraSize = size;
                if (cameraSize == null) {
                    cameraSize = frameInfo.engine.getPreviewTextureSize();
                }

                frameInfo.engine.setCaptureSurfaceTextureSize(cameraSize.width, cameraSize.height);

                // Arms the capture; the listeners, orientation and mirror flag wait in the state's
                // snapshot until the next prepareFrameData copies them into a session.
                frameInfo.frameInfo.valid = true;
                frameInfo.frameInfo.inputTexture = bitmapListener;
                frameInfo.frameInfo.outputTexture = textureListener;
                frameInfo.frameInfo.format = processOrientation;
                frameInfo.frameInfo.capturing = isMirrorReversed;

                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("triggered_capture", 2);
            }
        });
    }

    @Override
    public void setDisableAutoMirrorWhenCapturing(final boolean disableAutoMirrorWhenCapturing) {
        postTask(new Task("setDisableAutoMirrorWhenCapturing") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "handle setDisableAutoMirrorWhenCapturing");
                }

                frameInfo.engine.setDisableAutoMirror(disableAutoMirrorWhenCapturing);
            }
        });
    }

    @Override
    public boolean setDeviceOrientation(final int deviceOrientation) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "new processOrientation:" + deviceOrientation);
        }
        // Unlike the other setters this returns whether the task was accepted for posting.
        return postTask(new Task("setDeviceOrientation") {
            @Override
            public void execute() {
                frameInfo.engine.setProcessOrientation(deviceOrientation);
            }
        });
    }

    @Override
    public void setPreviewSize(final PreviewSize previewSize, final PictureSize pictureSize, final float zoom) {
        postTask(new Task("setPreviewSize") {
            @Override
            public void execute() {
                // Preview size, picture size and zoom are applied together in one task, so a frame
                // never sees only part of the change.
                frameInfo.engine.setDisplaySizeSource(previewSize);
                frameInfo.engine.setPreviewSizeSource(pictureSize);
                frameInfo.engine.setZoom(zoom);
            }
        });
    }

    @Override
    public void setActivityOrientation(final int activityOrientation) {
        postTask(new Task("setActivityOrientation") {
            @Override
            public void execute() {
                frameInfo.engine.setPreviewMode(activityOrientation);
            }
        });
    }

    @Override
    public void setPreviewTextureSize(final int width, final int height) {
        postTask(new Task("setPreviewTextureSize") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "setPreviewTextureSize w,h:" + width + "," + height);
                }

                frameInfo.engine.setPreviewTextureSize(width, height);
            }
        });
    }

    @Override
    public void setDrawScene(final ImageState scene) {
        // The task name includes the scene's string form.
        postTask(new Task("setDrawScene-" + scene) {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "setDrawScene scene:" + scene);
                }

                // reset passes null here when the renderer is released.
                frameInfo.engine.setPreviewOverride(scene);
            }
        });
    }

    @Override
    public boolean updateTexture() {

        // While a capture is armed, the current preview texture size is saved as the sensor size
        // and the texture is switched to the capture size; returning true makes
        // handleFrameAvailable bypass the frame-rate limiter for this frame.
        if (this.frameInfo.frameInfo.valid) {
            CameraLog.logVerbose(getTag(), "skip updateTexImage when need capture");

            CameraSize sensorSize = frameInfo.engine.getPreviewTextureSize();
            frameInfo.engine.setSensorSize(sensorSize);

            CameraSize captureSize = frameInfo.engine.getCaptureSize();
            frameInfo.engine.setPreviewTextureSize(captureSize.width, captureSize.height);
            return true;
        }
        return false;
    }

    @Override
    public void setValidRect(final RectF cropRegion, final Rect viewport, final AspectRatioOption listener) {
        // When postTask returns false the same three engine setters run directly on the caller's
        // thread instead.
        if (!postTask(new Task("setValidRect") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "handle setValidRect:" + cropRegion);
                }
                frameInfo.engine.setListener(listener);
                frameInfo.engine.setCropRegion(cropRegion);
                frameInfo.engine.setViewport(viewport);
            }
        })) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getTag(), "post setValidRect fail,set on other thread:" + cropRegion.toString());
            }
            // posting failed, so update the rect on the calling thread
            frameInfo.engine.setListener(listener);
            frameInfo.engine.setCropRegion(cropRegion);
            frameInfo.engine.setViewport(viewport);
        }
    }

    /**
     * Per-renderer state: the preview-info engine and the capture snapshot that drawFrame arms and
     * prepareFrameData consumes.
     */
    public static class RendererState extends FrameRenderer.FrameInfo2 {
        public final CameraPreviewInfoManager engine;
        public final FrameSnapshot frameInfo;

        public RendererState() {
            this.engine = new CameraPreviewInfoManager();
            this.frameInfo = new FrameSnapshot();
        }

        @Override
        public void reset() {
            // Disarms any pending capture and clears the preview override.
            this.frameInfo.valid = false;
            this.engine.setPreviewOverride(null);
        }
    }
}
