/*
 * Takes one still frame from a camera render pipeline on request and hands the results to a
 * RenderContract.ResultCallback. captureOneFrame checks whether the host can render, then builds
 * up to two DrawListener instances, one for the original frame and one for the effect frame, and
 * passes them to CaptureHost.startCapture, which calls them back with a bitmap or a framebuffer.
 * Every result goes through captureListenerProxy, which clears the capturing flag before
 * forwarding to the outer listener. As a result, isCapturing is true from the start of a capture
 * until the first result comes back. On API 18 and above a shutter capture manager is created and
 * exposed to the node graph through collectNodes.
 */
package app.render.input;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import app.camera.diagnostics.api.BaseStatisticsReporter;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PreviewSize;
import app.camera.shutter.CaptureCallback;
import app.camera.shutter.ShutterCaptureManager;
import app.camera.util2.BitmapUtils;
import app.camera.util2.CameraLog;
import app.camera.util2.MediaActionSoundHelper;
import graph.nodes.Node;
import graph.nodes.ServerAwareNode;
import g.p.g.p.g.r.o.callback.NodeProvider;
import g.p.g.p.t.buffer.TextureParams;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.Framebuffer;
import app.detect.core.MultiDetector.ResultExtras;
import render.engine.frame.RenderContract.DrawListener;
import render.engine.frame.RenderContract;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraCapturer extends ServerAwareNode implements NodeProvider {
    private final CaptureHost cameraHost;
    /**
     * Set true when a capture is handed to the host and cleared by every proxy callback. It is
     * atomic so it can be set and read without a lock.
     */
    private AtomicBoolean capturing = new AtomicBoolean(false);
    /**
     * The outer listener may be null or replaced through setCaptureListener, so each proxy method
     * rechecks it at call time.
     */
    private RenderContract.ResultCallback captureListener;
    /**
     * Stays null below API 18; addFrameListener and collectNodes both allow for that.
     */
    private ShutterCaptureManager frameRecorder;

    /**
     * Single forwarding point for all capture results. Original-frame results arrive as the End
     * callbacks and effect-frame results as the Start callbacks, whether they are real frames or
     * the null results sent when rendering is not ready.
     */
    private RenderContract.ResultCallback captureListenerProxy = new RenderContract.ResultCallback() {
        @Override
        public void onTextureStart(@Nullable Framebuffer frameBuffer, @Nullable TextureParams frameParams) {
            super.onTextureStart(frameBuffer, frameParams);
            // Any result, including a null one, ends the capturing state before the outer listener
            // runs, so a listener that starts another capture already sees isCapturing as false.
            capturing.set(false);
            if (captureListener != null) {
                captureListener.onTextureStart(frameBuffer, frameParams);
            }
        }

        @Override
        public void onBitmapStart(@Nullable Bitmap bitmap, @Nullable TextureParams frameParams) {
            super.onBitmapStart(bitmap, frameParams);
            capturing.set(false);
            if (captureListener != null) {
                captureListener.onBitmapStart(bitmap, frameParams);
            }
        }

        @Override
        public void onTextureEnd(@Nullable Framebuffer frameBuffer, @Nullable TextureParams frameParams) {
            super.onTextureEnd(frameBuffer, frameParams);
            capturing.set(false);
            if (captureListener != null) {
                captureListener.onTextureEnd(frameBuffer, frameParams);
            }
        }

        @Override
        public void onBitmapEnd(@Nullable Bitmap bitmap, @Nullable TextureParams frameParams) {
            super.onBitmapEnd(bitmap, frameParams);
            capturing.set(false);
            if (captureListener != null) {
                captureListener.onBitmapEnd(bitmap, frameParams);
            }
        }


    };

    /**
     * Stores the host and the initial listener. The shutter capture manager is only created on API
     * 18 and above.
     */
    public CameraCapturer(CaptureHost cameraHost,
            RenderContract.ResultCallback captureListener,
            CameraHubPipeline bridge) {
        this.captureListener = captureListener;
        this.cameraHost = cameraHost;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            frameRecorder = new ShutterCaptureManager();
        }
    }

    /**
     * Operations supplied by the camera side. startCapture receives the two DrawListeners through
     * which the rendered frame is delivered back.
     */
    public interface CaptureHost {
        void startCapture(DrawListener onlyCaptureListener,
                DrawListener bothListener,
                int vendorOrientation,
                CameraSize customSize,
                boolean force);

        void setCaptureState(boolean mirror);

        int getCaptureDegree();

        boolean isRenderReady();

        void onFrameDone();

        PreviewSize getPreviewSize();
    }

    public RenderContract.ResultCallback getCaptureListener() {
        return captureListener;
    }

    /**
     * At least one of doCaptureOrigin and doCaptureEffect must be true. fboMode chooses
     * framebuffer over bitmap delivery in the not-ready path and is also the value each
     * DrawListener's isEnabled returns. Every delivered bitmap is scaled to previewWidth by
     * previewHeight.
     */
    public void captureOneFrame(final boolean doCaptureOrigin,
            final boolean doCaptureEffect,
            boolean shoot,
            final boolean isMirror,
            final boolean fboMode,
            boolean forceRender,
            final int maxFaces,
            final int previewWidth,
            final int previewHeight) {
        BaseStatisticsReporter captureReporter = StatisticsHolder.getReporter()
                .getEglReporter();
        captureReporter.getTimestampFor("before_capture_ext", 1);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraCapturer",
                    "captureOneFrame captureOriginal: " + doCaptureOrigin
                            + " captureEffect:" + doCaptureEffect + " playSound:"
                            + shoot
                            + " mirror:" + isMirror + " isFBO:" + fboMode + " width:"
                            + previewWidth + " height:" + previewHeight);
        }
        // With neither output requested, a params_error picture result is reported and the method
        // returns without touching the capturing flag.
        if (!doCaptureOrigin && !doCaptureEffect) {
            CameraReporter cameraReporter = StatisticsHolder.getReporter().get(
                    CameraReporter.class);
            if (cameraReporter != null) {
                cameraReporter.reportPictureResult(true, false,
                        "params_error", null);
            }
            return;
        }
        StatisticsHolder.getReporter().getExtendedReporter().setDebugMode(fboMode);
        StatisticsHolder.getReporter().getExtendedReporter()
                .reportStatus(doCaptureOrigin, doCaptureEffect);

        // Read once up front, so every TextureParams built for this capture carries the same
        // degree, including those built later inside the callbacks.
        final int captureDegree = cameraHost.getCaptureDegree();

        // When the renderer is not ready, the else branch answers at once with null results
        // instead of waiting.
        if (this.cameraHost.isRenderReady()) {
            // Set before any host call, so isCapturing already reports true while startCapture
            // runs.
            this.capturing.set(true);
            //播放快门声
            if (shoot) {
                flushCapture();
            }
            final boolean support = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            // Stays null below API 18 or when the host has no preview size, and in that case the
            // host gets no custom size.
            CameraSize customSize = null;
            if (support) {
                //拍照之前先设置为1:1的缩放系数
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("CameraCapturer", "Set preview size scale to 1.0 before capture frame.");
                }
                PreviewSize previewSize = cameraHost.getPreviewSize();
                if (previewSize != null) {
                    customSize = new CameraSize(previewSize.width, previewSize.height);
                }
            }
            // The mirror state is set on the host before startCapture is called.
            cameraHost.setCaptureState(isMirror);
            // Null when the original frame is not wanted, so the host gets no listener for that
            // output.
            DrawListener originCaptureListener = doCaptureOrigin ? new DrawListener() {
                @Override
                public boolean isEnabled() {
                    return fboMode;
                }

                @Override
                public void onDrawBitmap(Bitmap bitmap,
                        Object resultExtras,
                        ByteImage nv21Data,
                        ByteFrame yv12Data,
                        int rotation,
                        boolean isMirror,
                        AspectRatioOption option) {
                    // When an effect frame is also requested, the effect listener is the one that
                    // calls onFrameDone, so the host is told once per capture.
                    if (!doCaptureEffect) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose("CameraCapturer", " after capture frame.");
                        }
                        cameraHost.onFrameDone();
                    }
                    // The bitmap goes through BitmapUtils.rotate with an angle of 0 and is then
                    // scaled to previewWidth by previewHeight; the listener receives the scaled
                    // result.
                    Bitmap scaleBitmap = BitmapUtils.rotate(bitmap, 0.0F, true);
                    scaleBitmap = BitmapUtils
                            .scale(scaleBitmap, previewWidth, previewHeight, true);
                    TextureParams frameParams = new TextureParams(captureDegree);
                    ResultExtras extras = (ResultExtras) resultExtras;
                    // Rotation, mirror flag and aspect option travel to the listener in the
                    // format, backFacing and aspectRatio fields.
                    frameParams.format = rotation;
                    frameParams.backFacing = isMirror;
                    frameParams.aspectRatio = option;
                    // Original-frame bitmaps always arrive at the outer listener as onBitmapEnd.
                    captureListenerProxy.onBitmapEnd(scaleBitmap, frameParams);
                }

                @Override
                public void onDrawTexture(Framebuffer framebuffer,
                        Object resultExtras,
                        ByteImage nv21Data,
                        ByteFrame yv12Data,
                        int rotation,
                        boolean isMirror,
                        AspectRatioOption option) {
                    if (!doCaptureEffect) {
                        cameraHost.onFrameDone();
                    }
                    TextureParams frameParams = new TextureParams(captureDegree);
                    ResultExtras extras = (ResultExtras) resultExtras;
                    frameParams.format = rotation;
                    frameParams.backFacing = isMirror;
                    frameParams.aspectRatio = option;
                    captureListenerProxy.onTextureEnd(framebuffer, frameParams);
                }
            } : null;
            // The effect-frame listener always calls onFrameDone, since it carries that duty
            // whenever effect capture is on. It reports through the Start callbacks.
            DrawListener finalCaptureListenerProxy = doCaptureEffect ? new DrawListener() {
                @Override
                public boolean isEnabled() {
                    return fboMode;
                }

                @Override
                public void onDrawBitmap(Bitmap bitmap,
                        Object resultExtras,
                        ByteImage nv21Data,
                        ByteFrame yv12Data,
                        int rotation,
                        boolean isMirror,
                        AspectRatioOption option) {
                    cameraHost.onFrameDone();
                    Bitmap scaleBitmap = BitmapUtils.rotate(bitmap, 0,
                            true);
                    scaleBitmap = BitmapUtils
                            .scale(scaleBitmap, previewWidth, previewHeight, true);
                    TextureParams frameParams = new TextureParams(captureDegree);
                    ResultExtras extras = (ResultExtras) resultExtras;
                    frameParams.format = rotation;
                    frameParams.backFacing = isMirror;
                    frameParams.aspectRatio = option;
                    // Effect bitmaps arrive as onBitmapStart, which keeps them apart from original
                    // bitmaps delivered through onBitmapEnd.
                    captureListenerProxy.onBitmapStart(scaleBitmap, frameParams);
                }

                @Override
                public void onDrawTexture(Framebuffer framebuffer,
                        Object resultExtras,
                        ByteImage nv21Data,
                        ByteFrame yv12Data,
                        int rotation,
                        boolean isMirror,
                        AspectRatioOption option) {
                    cameraHost.onFrameDone();
                    TextureParams frameParams = new TextureParams(captureDegree);
                    ResultExtras extras = (ResultExtras) resultExtras;
                    frameParams.format = rotation;
                    frameParams.backFacing = isMirror;
                    frameParams.aspectRatio = option;
                    captureListenerProxy.onTextureStart(framebuffer, frameParams);
                }
            } : null;
            // The host receives both listeners, either of which may be null, plus maxFaces, the
            // optional custom size and the force-render flag.
            cameraHost.startCapture(originCaptureListener,
                    finalCaptureListenerProxy,
                    maxFaces,
                    customSize,
                    forceRender);

        } else {
            // When rendering is not ready, each requested output is answered at once with a null
            // payload and a params object that holds only the capture degree. fboMode picks
            // framebuffer or bitmap callbacks, and requesting both outputs yields two callbacks.
            if (doCaptureOrigin) {
                if (fboMode) {
                    captureListenerProxy.onTextureEnd(null,
                            new TextureParams(captureDegree));
                } else {
                    captureListenerProxy.onBitmapEnd(null, new TextureParams(captureDegree));
                }
            }
            if (doCaptureEffect) {
                if (fboMode) {
                    captureListenerProxy.onTextureStart(null,
                            new TextureParams(captureDegree));
                } else {
                    captureListenerProxy.onBitmapStart(null, new TextureParams(captureDegree));
                }
            }
        }
    }

    /**
     * Clears the capturing flag directly, without any listener callback.
     */
    public void resetCapturing() {
        capturing.set(false);
    }

    /**
     * Ignored below API 18, where no shutter capture manager exists.
     */
    public void addFrameListener(CaptureCallback l) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && frameRecorder != null) {
            frameRecorder.addCaptureCallback(l);
        }
    }

    public boolean isCapturing() {
        return capturing.get();
    }

    public void setCaptureListener(RenderContract.ResultCallback captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * Plays the capture sound only. captureOneFrame calls it when shoot is set, before the frame
     * is requested.
     */
    public void flushCapture() {
        MediaActionSoundHelper.getInstance().playCaptureSound();
    }

    /**
     * Adds the shutter capture manager to the node list when one exists, so it becomes part of the
     * graph; nothing is added below API 18.
     */
    @Override
    public void collectNodes(@NonNull List<Node> container) {
        if (frameRecorder != null) {
            container.add(frameRecorder);
        }
    }
}
