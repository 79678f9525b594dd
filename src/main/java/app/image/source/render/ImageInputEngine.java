/*
 * Turns one still image into frames for the renderer, working through tasks on the renderer's
 * queue. setInputData stores the input and calls prepareBitmap, which uploads the pixels into a
 * pooled framebuffer texture and fills InputState. renderFrame and refreshOnGlThread lead to
 * handleFrameAvailable. That method prepares the image again if no framebuffer is held, then
 * defers to the base renderer. prepareFrameData copies InputState and PreviewInfo into a
 * FrameSession and passes it to the ModelEventListener components. Work goes ahead only in state
 * STATE_PREPARE_FINISH while not stopping, and setListener must wire the dispatcher and the
 * registry to a NodeServer.
 */
package app.image.source.render;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.camera.util2.CameraLog;
import app.camera.util2.ComponentRegistry;
import app.dump.MediaDumpControl;
import app.render.frame.FrameInfo2;
import app.render.frame.FrameSession;
import app.render.frame.TextureData;
import app.runtime.task.Task;
import app.state.AppState;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureOptions;
import graph.nodes.NodeServer;
import media.camera.listener.ModelEventListener;
import media.input.image.ImageInput;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;
import render.engine.EngineConstants;
import render.engine.frame.FrameRenderer;
import render.engine.frame.RenderContract;
import render.engine.listener.TaskListener;
import render.source.SourceMeta;
import render.util.ImageDebug;
import render.util.ImageUtils;
import render.util.TextureUtils;
import render.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageInputEngine extends FrameRenderer<ImageInputEngine.InputState> {
    /**
     * The flag from the latest setInputData. It is passed to prepareBitmap as hasFlippedFrame, and
     * when set the byte image from toImageData is also kept as outputFrame.
     */
    public boolean dataPrepared;
    public final DataDispatcher dispatcher;
    public final ComponentRegistry listeners;
    /**
     * Written by the queued set and clear tasks and read in handleFrameAvailable and
     * prepareFrameData. When it is null a refresh fails with code -2.
     */
    public volatile ImageInput inputData;

    public ImageInputEngine(TaskListener taskListener, int threadPriority, int maxFrameRate) {
        super(taskListener, threadPriority, new InputState(), maxFrameRate);
        this.dispatcher = new DataDispatcher();
        this.listeners = new ComponentRegistry();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void drawFrame(RenderContract.DrawListener frameDrawer, RenderContract.DrawListener sourceDrawer, int displayWidth, CameraSize sourceSize, boolean shouldSnapshot) {
    }

    @Override
    public boolean updateTexture() {
        return false;
    }

    @Override
    public void renderFrame() {
        // The refresh goes onto the same task queue as setInputData and clearInputData rather than
        // running on the caller's thread.
        this.queueTask(new Task(Task.frameAvailableLabel) {
            @Override
            public void execute() {
                ImageInputEngine.this.handleFrameAvailable();
            }
        });
    }

    @Override
    public void handleFrameAvailable() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageInputEngine", "handleRefresh");
        }

        // There are three ways to fail, each reported through finishFrame with code -2: no input
        // set, the wrong state or stopping, or a failed lazy prepare. A null framebuffer means
        // reset or a failed upload dropped it, so the image is prepared again from the stored
        // input before the frame goes on.
        if (this.inputData == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageInputEngine", "refresh error! the data source has not been set");
            }

            this.finishFrame(-2, null, "refresh error! the data source has not been set");
        } else if (this.stateName.equals("STATE_PREPARE_FINISH") && !this.stopping) {
            if (((InputState) this.frameInfo).frame != null) {
                super.handleFrameAvailable();
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("ImageInputEngine", "refresh, the data source has not been transform, try prepare source");
                }

                if (this.prepareBitmap(this.inputData, this.dataPrepared)) {
                    super.handleFrameAvailable();
                } else {
                    this.finishFrame(-2, null, "prepare input data error!!");
                }
            }
        } else {
            this.finishFrame(-2, null, "handleFrameAvailable return .state:" + this.stateName);
        }
    }

    @Override
    public void prepareFrameData(FrameSession frame) {
        this.frameInfo.previewInfo.updateCrop();
        int width = this.frameInfo.previewInfo.getWidth();
        int height = this.frameInfo.previewInfo.getHeight();
        // The pool keeps only the current image size in both orientations. For example, with
        // 1080x1920 and 1920x1080 registered, an 800x600 image matches neither. The sizes are then
        // replaced by 800x600 and 600x800, the pool is emptied, and clearCache tells the session
        // consumers. The width and height here come from updateCrop, so they are the cropped size
        // when the preview is flipped.
        boolean cacheCleared = !this.getBufferPool().containsSize(width, height) && !this.getBufferPool().containsSize(height, width);
        if (cacheCleared) {
            CameraLog.logVerbose("ImageInputEngine", "clear cache");
            this.getBufferPool().clearSizes();
            this.getBufferPool().addSize(width, height);
            this.getBufferPool().addSize(height, width);
            this.getBufferPool().clear();
        }

        app.render.frame.FrameInfo2 info = frame.frameInfo;
        // frameCount is raised before it is stored, so endTime equals the frameCount + 1 that
        // prepareBitmap used as the dump frame number. The same value is passed to the dump
        // cache's onFinish at the end.
        info.startTime = this.frameInfo.streamDataId;
        info.endTime = ++this.frameInfo.frameCount;
        info.label = "image";
        info.paused = false;
        info.clearCache = cacheCleared;
        PictureOptions transform = this.inputData.getTransform();
        int rot;
        if (transform != null) {
            info.imageParams.flipped = transform.backFacing;
            info.imageParams.filter = transform.aspectRatio;
            rot = transform.rotation;
        } else {
            info.imageParams.flipped = true;
            info.imageParams.filter = null;
            rot = 90;
        }

        info.textureOrientation = rot;
        info.processOrientation = this.frameInfo.previewInfo.getOrientation();
        info.cropRect.set(this.frameInfo.previewInfo.getCropRect());
        info.previewRect.set(this.frameInfo.previewInfo.getPreviewRect());
        info.renderSlot.target = this.frameInfo.inputFrame;
        info.renderSlot.texture = this.frameInfo.outputSize;
        info.renderSlot.ready = this.frameInfo.ready;
        // The slot is valid only when both the byte image and the byte frame are present.
        info.renderSlot.valid = info.renderSlot.target != null && info.renderSlot.texture != null;
        if (this.inputData.getBitmapData() != null) {
            try {
                // The session receives a clone of the bitmap metadata. If cloning throws, only the
                // stack trace is printed and this step leaves the surface unset.
                info.renderSlot.surface = (SourceMeta) this.inputData.getBitmapData().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        TextureData textureData = info.textureData;
        textureData.cropInfo.copyFrom(this.frameInfo.previewInfo.getCropInfo());
        textureData.flipped = this.frameInfo.previewInfo.isFlipped();
        textureData.transformMatrix = this.frameInfo.previewInfo.getTransformMatrix();
        textureData.inputSize.copyFrom(this.frameInfo.previewInfo.getInputSize());
        textureData.coords = this.frameInfo.textureMatrix;
        textureData.matrix = this.frameInfo.vertexMatrix;
        // This needs a held framebuffer, which handleFrameAvailable ensures before the base
        // renderer runs.
        textureData.textureIds = new int[]{((InputState) this.frameInfo).frame.getTexture().getTextureId()};
        // 3553 is the value of GL_TEXTURE_2D.
        textureData.textureTarget = 3553;
        textureData.previewSize.width = this.frameInfo.previewInfo.getWidth();
        textureData.previewSize.height = this.frameInfo.previewInfo.getHeight();
        textureData.renderRect.set(this.frameInfo.previewInfo.getRenderRect());
        frame.hasData = true;
        frame.hasTexture = true;
        frame.renderer = ((InputState) this.frameInfo).frame;
        // The listeners get the filled session before the dump cache is told the frame is
        // finished.
        this.dispatchImage(frame);

        MediaDumpControl.getInstance().getCache(1).onFinish(frame.frameInfo.endTime);
    }

    @Override
    public void setActivityOrientation(int orientation) {
    }

    /**
     * Only logs. The orientation the frames use comes from PreviewInfo, not from this argument.
     */
    @Override
    public boolean setDeviceOrientation(int orientation) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageInputEngine", "new processOrientation:" + orientation);
        }

        return true;
    }

    @Override
    public void setDrawScene(ImageState state) {
    }

    @Override
    public void setCaptureEnabled(boolean enabled) {
    }

    @Override
    public void setPreviewTextureSize(int width, int height) {
    }

    @Override
    public void setValidRect(RectF renderRect, Rect previewRect, AspectRatioOption ratio) {
    }

    /**
     * Both the effect and filter dispatcher and the component registry used by dispatchImage and
     * notifyFrameChanged are bound to the same server.
     */
    public void setListener(NodeServer server) {
        this.dispatcher.setPipeline(server);
        this.listeners.setHost(server);
    }

    public final void dispatchImage(final FrameSession frame) {
        this.listeners.forEachComponent(ModelEventListener.class, new ComponentRegistry.Callback<ModelEventListener>() {
            @Override
            public void accept(ModelEventListener listener) {
                listener.onModelUpdated(frame);
            }
        });
    }

    public final boolean prepareBitmap(ImageInput inputData, boolean hasFlippedFrame) {
        long start = TimeUtil.now();
        // It returns false at once outside STATE_PREPARE_FINISH or while stopping, leaving the
        // current frame state untouched.
        if (!"STATE_PREPARE_FINISH".equals(this.stateName) || this.stopping) {
            CameraLog.logInfo("ImageInputEngine", "prepareBitmap return .state:" + this.stateName);
            return false;
        } else {
            // The reset runs before the input is checked, so a null or invalid input still
            // releases the previous framebuffer. The next refresh will then try to prepare again.
            this.frameInfo.reset();
            if (inputData == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("ImageInputEngine", "input data is empty!");
                }

                return false;
            } else if (inputData.isValid()) {
                int width = inputData.getWidth();
                int height = inputData.getHeight();
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("ImageInputEngine", "setPreviewTextureSize w,h:" + width + "," + height);
                }

                // Input and preview size are both set to the image size. updateCrop later derives
                // the output width and height from the preview size.
                this.frameInfo.previewInfo.setInputSize(width, height);
                this.frameInfo.previewInfo.setPreviewSize(width, height);
                this.frameInfo.frame = this.getBufferPool().obtain(width, height);
                this.frameInfo.inputFrame = inputData.getImageData();
                this.frameInfo.outputSize = inputData.getTextureData();
                if (hasFlippedFrame) {
                    this.frameInfo.outputFrame = inputData.toImageData();
                }

                // If the input has no byte image, one is made by scaling the input to the size
                // ImageUtils.computeSize gives, and the byte frame is derived from it. If scaling
                // returns null, the state is reset and the prepare fails.
                if (this.frameInfo.inputFrame == null) {
                    CameraSize size = ImageUtils.computeSize(width, height, ImageUtils.DEFAULT_FORMAT);
                    this.frameInfo.inputFrame = inputData.scaleTo(size.width, size.height);
                    if (this.frameInfo.inputFrame == null) {
                        this.frameInfo.reset();
                        return false;
                    }

                    this.frameInfo.outputSize = TextureUtils.toFrame(this.frameInfo.inputFrame);
                }

                // ready follows the byte frame's flipped flag. With no byte frame it keeps its
                // current value, which starts as true.
                if (this.frameInfo.outputSize != null) {
                    this.frameInfo.ready = this.frameInfo.outputSize.flipped;
                }

                // The upload result is checked only later. The effect listeners, the optional
                // debug save and the release of a reusable input all happen whether or not the
                // upload worked.
                boolean success = inputData.uploadToTexture(this.frameInfo.frame.getTexture().getTextureId(), width, height);
                this.dispatcher.dispatchInputToEffects(inputData);
                if (AppState.Companion.getInstance().getConfig().isFileLogEnabled()) {
                    SimpleDateFormat sf = new SimpleDateFormat("MMddHHmmss");
                    String stamp = sf.format(new Date());
                    String name = "MTCameraSDK" + stamp + "imageStart";
                    ImageDebug.saveFrame(this.frameInfo.frame, name);
                }

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("ImageInputEngine", "auto releaseImage source data:" + inputData.isReusable());
                }

                if (inputData.isReusable()) {
                    inputData.release();
                }

                if (!success) {
                    CameraLog.logInfo("ImageInputEngine", "image input data load failed!!!");
                    // On failure the framebuffer goes back to the pool and is cleared, so
                    // handleFrameAvailable will try the prepare again.
                    this.getBufferPool().recycle(this.frameInfo.frame);
                    this.frameInfo.frame = null;
                    return false;
                } else {
                    // Makes the queued GL commands, including the texture upload, get issued
                    // before the frame is reported ready.
                    GLES20.glFlush();

                    // The same number that prepareFrameData will store as endTime, so the source
                    // dump and the finish call refer to one frame.
                    long frameNumber = this.frameInfo.frameCount + 1;
                    if (MediaDumpControl.getInstance().getCache(1).isEnabled()) {
                        String textureNum = String.valueOf(this.frameInfo.streamDataId);
                        MediaDumpControl.getInstance().getCache(1).onDetect(frameNumber, "01_src", textureNum, this.frameInfo.frame);
                    }

                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("ImageInputEngine", "prepare bitmap cost:" + TimeUtil.toMillis(TimeUtil.now() - start));
                    }

                    return true;
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("ImageInputEngine", "input data is invalid!");
                }

                return false;
            }
        }
    }

    /**
     * Inside the task the order is: record the flag, notify the filters, drop the old state if the
     * identity differs, store the input, then prepare. The prepare result is ignored. A failure
     * leaves the framebuffer null, and the next refresh retries.
     */
    public void setInputData(final ImageInput inputData, final boolean prepared) {
        this.queueTask(new Task("set input data") {
            @Override
            public void execute() {
                ImageInputEngine.this.dataPrepared = prepared;
                ImageInputEngine.this.dispatcher.dispatchInputToFilters(inputData);
                // A new input with the same identity keeps the current state. A null input or a
                // different identity releases it first.
                if (ImageInputEngine.this.inputData != null && (inputData == null || ImageInputEngine.this.inputData.getIdentity() != inputData.getIdentity())) {
                    ImageInputEngine.this.clearInputDataState();
                }
                ImageInputEngine.this.inputData = inputData;
                ImageInputEngine.this.prepareBitmap(inputData, prepared);
            }
        });
    }

    /**
     * The filters are told about a null input, and any held framebuffer is released through
     * clearInputDataState.
     */
    public void clearInputData() {
        this.queueTask(new Task("clear input data") {
            @Override
            public void execute() {
                ImageInputEngine.this.dispatcher.dispatchInputToFilters(null);
                if (ImageInputEngine.this.inputData != null) {
                    ImageInputEngine.this.clearInputDataState();
                }

                ImageInputEngine.this.inputData = null;
            }
        });
    }

    @Override
    public String getName() {
        return "ImageInputEngine";
    }

    /**
     * Clears the input and resets InputState, which releases the held framebuffer.
     */
    public final void clearInputDataState() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageInputEngine", "clear input data");
        }

        if (this.inputData != null) {
            this.inputData = null;
        }

        this.frameInfo.reset();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Listeners receive the live InputState, not a copy, so changes they make affect the next
     * prepared frame.
     */
    public final void notifyFrameChanged() {
        this.listeners.forEachComponent(ModelEventListener.class, new ComponentRegistry.Callback<ModelEventListener>() {
            @Override
            public void accept(ModelEventListener listener) {
                listener.onConfigReceived((InputState) ImageInputEngine.this.frameInfo);
            }
        });
    }

    @Override
    public void post(Runnable runnable) {
        super.post(runnable);
    }

    /**
     * Unlike renderFrame this uses runTask, and the listeners get the current state before the
     * frame is refreshed.
     */
    public void refreshOnGlThread() {
        this.runTask(new Task(Task.frameAvailableLabel) {
            @Override
            @SuppressLint("WrongThread")
            public void execute() {
                ImageInputEngine.this.notifyFrameChanged();
                ImageInputEngine.this.handleFrameAvailable();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Per-image state shared by prepareBitmap and prepareFrameData: the pooled framebuffer, the
     * byte image, an optional extra byte image and the byte frame, plus preview geometry and fixed
     * texture and vertex matrices.
     */
    public static class InputState extends FrameRenderer.FrameInfo2 {
        public final PreviewInfo previewInfo;
        public final float[] textureMatrix;
        public final float[] vertexMatrix;
        public boolean ready;
        public Framebuffer frame;
        public ByteImage inputFrame;
        public ByteImage outputFrame;
        public ByteFrame outputSize;

        public InputState() {
            this.previewInfo = new PreviewInfo();
            this.textureMatrix = EngineConstants.TEXTURE_MATRIX;
            this.vertexMatrix = EngineConstants.VERTEX_MATRIX;
            this.ready = true;
        }

        @Override
        public void reset() {
            if (this.frame != null) {
                this.frame.release();
                this.frame = null;
            }

            if (this.inputFrame != null) {
                this.inputFrame = null;
            }

            if (this.outputSize != null) {
                this.outputSize = null;
            }

        }
    }
}
