/*
 * Takes each preview frame handed in as a FrameSession and, on the GL thread that calls it, runs
 * it through a processing chain and a source renderer manager. It then either delivers the frame
 * at once or passes it to an image source (a DetectorProxy) for detection. The image source calls
 * back into onResult, which fills the frame from the shared frameState and hands it downstream. A
 * single pendingInput slot and the detecting flag tie the two halves together, so one frame is in
 * flight at a time. startProducer must run before frames arrive because it registers this object
 * as the source's listener and creates the draw cache.
 */
package app.detect.core;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.detect.core.FrameState;
import g.p.g.p.t.buffer.state.Framebuffer;
import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import render.engine.RenderStage;
import render.engine.CropInfo;
import app.detect.DetectConfig;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import app.detect.callback.ErrorCallback;
import app.detect.callback.EventCallback;
import app.detect.callback.ResultCallback;
import lib.camera.core.media.render.arch.detect.source.FrameTarget;
import lib.camera.core.media.render.arch.detect.source.ProcessingChain;
import lib.camera.core.media.render.arch.detect.source.RenderRequest;
import lib.camera.core.media.render.arch.detect.source.SourceRendererManager;
import app.gl.pool.FboFactory;
import app.gl.pool.cache.FboCache;
import app.gl.pool.cache.FboTextureCache;
import app.render.frame.FrameInfo2;
import app.render.frame.FrameSession;
import app.render.frame.RenderFrame;
import app.render.frame.RenderSlot;
import app.render.frame.TextureData;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import graph.nodes.ProcessorNode;
import render.engine.listener.TaskListener;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements ResultCallback so the image source can report detection results back here;
 * startProducer and switchToYuvProducer register it with setListener(this).
 */
public class CameraPreviewProducer extends RenderStage
        implements ResultCallback, FrameState {
    public final String tag;
    /**
     * Per-frame state filled by imageSource.prepare in onInputFrame, copied into the outgoing
     * frame by fillResultInfo, then reset there for the next frame.
     */
    public final g.p.g.p.t.buffer.state.FrameInfo2 frameState = new g.p.g.p.t.buffer.state.FrameInfo2();
    /**
     * DetectParams objects keyed by a small code: 0 for external OES textures and 5 for everything
     * else. Entries are created lazily by getOrCreateProducer and released and cleared by
     * releaseSurfaces.
     */
    public Map<Integer, DetectParams> surfaceCache = new HashMap<>(16);
    /**
     * Guarded by stateLock. When true, onInputFrame skips detection and delivers the frame
     * immediately.
     */
    public boolean enabled = true;
    public ReadWriteLock stateLock = new ReentrantReadWriteLock();
    public ProcessingChain processor = new ProcessingChain();
    public RenderRequest processorParams = new RenderRequest();
    public FrameTarget processorInput = new FrameTarget();
    /**
     * One-slot array reused across frames to pass the processed framebuffer's texture id to
     * detectWithParams.
     */
    public final int[] textureIds = new int[1];
    /**
     * 1x1 FBO created on first use by ensureSurface, drawn into in texture mode, and released in
     * release.
     */
    public Framebuffer placeholderSurface;
    /**
     * Reused to describe the whole processed framebuffer as the crop when the frame was redrawn.
     */
    public CropInfo cropRegion = new CropInfo();
    public DetectorProxy imageSource;
    public MultiDetector controller;
    /**
     * Passed to imageSource.setPaused. It is reapplied whenever the image source is replaced so
     * the new source keeps the same paused state.
     */
    public boolean useFrameMode = true;
    public EventCallback callback;
    public final SourceRendererManager frameSorter = new SourceRendererManager();
    public boolean glFinishRequired;
    public NodeServer nodeGroup;
    /**
     * Error listener of the ImageReader producer: reports the error to the callback
     * and switches to the YUV producer.
     */
    public ErrorCallback errorListener = new ErrorCallback() {
        @Override
        public void onError(Exception error) {
            // Reports event code 16 with the exception text if a callback is set. The source is
            // then replaced by a YUV producer right away, not at the next start.
            if (getCallback(CameraPreviewProducer.this) != null) {
                getCallback(CameraPreviewProducer.this).onEvent(16, error.toString());
            }
            resetProducer(CameraPreviewProducer.this);
        }
    };
    /**
     * Frame waiting for its detection result.
     */
    public FrameSession pendingInput;
    /**
     * True while a frame is being detected.
     */
    public boolean detecting;
    /**
     * When set, the next start switches to the YUV producer.
     */
    public boolean recreatePending = false;
    public FboCache drawCache;

    public CameraPreviewProducer(String tagName, @NonNull TaskListener provider,
                                 int frameMode, int imageCount) {
        // The tag gets the suffix "Producer", so a name of "Main" logs as "MainProducer".
        super(provider);
        this.tag = tagName + "Producer";
        controller = new MultiDetector();
        // 0: ImageReader (YUV below API 19), 1: YUV, 2: out data
        switch (frameMode) {
            case 2:
                CameraLog.logVerbose(tag, "use out data mode");
                imageSource = new DirectDetectorProxy();
                break;
            case 1:
                CameraLog.logVerbose(tag, "use yuv mode");
                imageSource = new YuvPreviewDataProducer();
                break;
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    CameraLog.logVerbose(tag, "use imageReader mode");
                    ImageReaderProducer glBasedProducer = new ImageReaderProducer(imageCount);
                    imageSource = glBasedProducer;
                    // Only the ImageReader source gets the error listener; the YUV and out-data
                    // sources have no fallback path.
                    glBasedProducer.setErrorListener(errorListener);
                } else {
                    CameraLog.logVerbose(tag, "use yuv mode");
                    imageSource = new YuvPreviewDataProducer();
                }
                break;
            default:
                break;
        }
        // useFrameMode starts true, so a newly built source begins paused unless setUseFrameMode
        // changes it.
        imageSource.setPaused(useFrameMode);
    }

    public static EventCallback getCallback(CameraPreviewProducer producer) {
        return producer.callback;
    }

    /**
     * Resets the producer by switching to YUV producer implementation
     *
     * @param producer The producer instance to reset
     */
    public static void resetProducer(CameraPreviewProducer producer) {
        producer.switchToYuvProducer();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void queueTask(Runnable runnable) {
        super.queueTask(runnable);
    }

    @Override
    public void startProducer() {
        // The flag is cleared so isAvailable reports false until the next frame enters detection.
        // A pending switch set by markRecreate is consumed here; switchToYuvProducer registers the
        // listener on the new source itself. A fresh FBO texture cache is created for frameSorter
        // each start.
        detecting = false;
        imageSource.setListener(this);
        if (recreatePending) {
            recreatePending = false;
            switchToYuvProducer();
        }
        drawCache = new FboTextureCache();
    }

    @Override
    public void onStopDetect() {
        super.onStopDetect();
        detecting = false;
    }

    // Frames come in on the input renderer's engine thread and the stage is released on its own
    // engine's thread: a release waits for the frame in hand, whose read-back surface it frees.
    @Override
    public synchronized void release() {
        releaseSurfaces();
        if (imageSource != null) {
            imageSource.reset();
            imageSource.finish();
            // Makes the provider's default EGL context current before the placeholder FBO and draw
            // cache below are released.
            taskListener.syncMakeDefaultEglCurrent();
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(tag, "release imageReader surface end stop preview step(4/4)", Boolean.TRUE);
            }
        }
        if (placeholderSurface != null) {
            placeholderSurface.release();
            placeholderSurface = null;
        }
        if (drawCache != null) {
            drawCache.clear();
        }
        // The cache is dropped, not reused; startProducer creates a new one.
        drawCache = null;
    }

    @Override
    public void postRunnable(Runnable runnable, boolean outOfPriority) {
        // The image source is reset before the runnable is queued.
        imageSource.reset();
        super.postRunnable(runnable, outOfPriority);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageSource.reset();
    }

    public final DetectParams getGlProducer(int target) {
        // Any target other than GL_TEXTURE_EXTERNAL_OES maps to key 5, the same key getDrawSurface
        // uses, so 2D processing and drawing share one DetectParams.
        return getOrCreateProducer(target == GLES11Ext
                .GL_TEXTURE_EXTERNAL_OES ? 0 : 5);
    }

    /**
     * 更新输入输出的size信息
     */
    @SuppressLint("NewApi")
    public void updateEglSize(int surfaceType, FrameSession frameInfo) {
        // surfaceType is not read. The only work is recycling the frame's buffer and tag, and only
        // when the source is type 0.
        if (frameInfo != null) {
            // Only ImageReader sources hold pooled image buffers; the finished frame's buffer and
            // image go back to the reader.
            if (isImageReaderMode()) {
                ((ImageReaderProducer) imageSource).recycleFrame(frameInfo.frame.buffer, frameInfo.frame.tag);
            }
        }
    }

    public void setNodeGroup(NodeServer nodeGroup) {
        // The same node group is given to the controller and the processing chain. pauseNodes and
        // resumeNodes dereference it, so it must be set before they run.
        this.nodeGroup = nodeGroup;
        this.controller.setNodesProvider(nodeGroup);
        processor.setEffects(nodeGroup);
    }

    public void setDetectConfig(DetectConfig detectController) {
        controller.recycleResult(detectController);
    }

    public final void drawToSurface(Framebuffer frameBuffer) {
        // Draws the given framebuffer's 2D texture into the 1x1 placeholder FBO using the default
        // vertex, texture and MVP data.
        ensureSurface();
        getDrawSurface().draw(
                EngineConstants.VERTEX_BUFFER,
                EngineConstants.TEXTURE_BUFFER,
                new int[]{frameBuffer.getTexture().getTextureId()},
                GLES20.GL_TEXTURE_2D,
                placeholderSurface.getFboId(),
                EngineConstants.DEFAULT_MVP_MATRIX,
                EngineConstants.DEFAULT_TEXTURE_MATRIX
        );
    }

    /**
     * Handles one preview frame: prepares it, then either delivers it directly
     * or hands it to the image source for detection.
     */
    @SuppressLint("NewApi")
    public synchronized void onInputFrame(@NonNull FrameSession frameInfo) {
        // If the engine is not started, the frame is finished with status -1 and the state name,
        // and nothing else runs.
        if (!taskListener.isStarted()) {
            finishFrame(-1, frameInfo, "configEglSurfaceForImageReader but provider state is " + taskListener.getStateName());
            return;
        }
        // Must be stored before any path below reaches onResult, which reads and clears it.
        pendingInput = frameInfo;
        FrameInfo2 frame = frameInfo.frameInfo;
        imageSource.setFrameSize(taskListener, frame.textureData.previewSize.width, frame.textureData.previewSize.height
                , frame.mirrored);
        Framebuffer frameBuffer = frameInfo.renderer;
        imageSource.setCollector(frameInfo.collector);
        // In any other state, or while stopping, control falls to the final onResult(null, null).
        // That call fills the frame and then, since the same check fails again, finishes it with
        // status -1.
        if ("STATE_PREPARE_FINISH".equals(stateName) && !stopping) {
            g.p.g.p.t.buffer.state.FrameInfo2 fi = this.frameState;
            fi.renderInfo = frame.renderSlot.surface;
            fi.bounds.setSize(frameBuffer.getWidth(), frameBuffer.getHeight());
            TextureData texture = frame.textureData;
            imageSource.prepare(this.controller, fi
                    , texture.outputSize, texture.previewSize, !frame.snapshot.enabled
                    , frame.textureOrientation, frame.processOrientation, frame.cropRect, frame.snapshot.valid
                    , texture.flipped);
            FloatBuffer vertexBuffer = texture.vertexBuffer;
            // A texture without its own vertex buffer falls back to the engine's default quad.
            if (vertexBuffer == null) {
                vertexBuffer = EngineConstants.VERTEX_BUFFER;
            }
            if (frame.snapshot.valid) {
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("prepare_primary_context", 5);
            }
            boolean drawn = false;
            // The processing chain runs only when the frame asks to be rendered. drawn records
            // whether it produced new pixels.
            if (frameInfo.frameInfo.needRender) {
                drawn = drawWithProcessor(frame
                        , texture.cropInfo, texture.textureIds
                        , texture.textureTarget, frameBuffer, vertexBuffer
                        , texture.matrix, texture.coords
                );
            }

            //是否清除缓存
            if (frame.clearCache) {
                CameraLog.logVerbose(tag, "draw clear cache");
                // Clears the FBO texture cache that frameSorter renders into, before this frame is
                // rendered.
                drawCache.clear();
            }
            if (frameInfo.frameInfo.needRender) {
                // If the source renderer manager returns a different framebuffer, the frame's
                // renderer is swapped to it. drawn is then forced true, so detection below reads
                // the new output instead of the camera texture.
                SourceRendererManager.RenderResult result = frameSorter.render(frameBuffer, drawCache);
                Framebuffer output = result.output;
                if (frameBuffer != output) {
                    frameInfo.renderer = output;
                    frameBuffer = output;
                    drawn = true;
                }
            }

            // Type 1 sources get the frame copied into the placeholder surface.
            if (isTextureMode()) {
                drawToSurface(frameBuffer);
            }
            if (frame.snapshot.valid) {
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("copy_src", 6);
            }
            if (isPreviewEnabled()) {
                // glFinish is skipped only when the flag is set on API 18+
                if (!glFinishRequired || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    GLES20.glFinish();
                }
                // The frame is delivered with a null config and null rect, so fillResultInfo marks
                // it uncropped with the unit rect 0,0,1,1.
                onResult(null, null);
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(tag, "Skip detect to show preview faster");
                }
            } else {
                // isAvailable reports true from here until onResult runs.
                detecting = true;
                RenderSlot slot = frame.renderSlot;
                // A valid render slot supplies the source's input target and output texture.
                if (slot.valid) {
                    imageSource.addInput(slot.target);
                    imageSource.addOutput(frame.renderSlot.texture);
                }
                // This branch treats the source as an ImageReaderProducer to read its scale. The
                // marker is recorded on the frame's collector.
                if (imageSource.isBusy()) {
                    ImageReaderProducer imageReaderProducer = (ImageReaderProducer) imageSource;
                    frameInfo.collector.mark("primary_imr_image_available");
                    int[] indices = textureIds;
                    TextureData texture1 = frame.textureData;
                    CropInfo crop = texture1.cropInfo;
                    float[] vertexMatrix = null;
                    float[] textureMatrix = EngineConstants.DEFAULT_TEXTURE_MATRIX;
                    int target = GLES20.GL_TEXTURE_2D;
                    DetectParams producer = null;
                    // A redrawn frame is read as a 2D texture with the processing chain's rotation
                    // matrix and a crop covering the whole framebuffer. For example, a 720x1280
                    // framebuffer gives cropRegion 0,0,720,1280. Otherwise the camera texture's
                    // own ids, target, matrix and coords are used.
                    if (drawn) {//绘制了画面
                        vertexMatrix = processor.rotationMatrix(frame.processOrientation);
                        indices[0] = frameBuffer.getTexture().getTextureId();
                        cropRegion.set(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
                        crop = cropRegion;
                        producer = getGlProducer(GLES20.GL_TEXTURE_2D);
                        target = GLES20.GL_TEXTURE_2D;
                    } else {
                        vertexMatrix = texture1.matrix;
                        indices = texture1.textureIds;
                        target = texture1.textureTarget;
                        producer = getGlProducer(target);
                        textureMatrix = frame.textureData.coords;
                    }
                    imageSource.detectWithParams(producer, indices, target
                            , vertexBuffer, textureMatrix, vertexMatrix, crop
                            , imageReaderProducer.getScale(), frame.processOrientation, frame.textureData.flipped);
                } else {
                    // When the source is not busy, the commands are only flushed, not finished,
                    // before detect is called.
                    GLES20.glFlush();
                }
                // detect runs in every detection branch; its result comes back through onResult.
                imageSource.detect();
            }
            return;
        }
        // 状态中有一个不正确 ，就返回空数据。
        onResult(null, null);
    }

    public final void fillResultInfo(FrameSession frameInfo, DetectConfig controller
            , @Nullable RectF rect) {
        // Copies the pixel buffer and buffer info that prepare wrote into frameState into the
        // outgoing frame, along with timing, orientation and size.
        RenderFrame frame = frameInfo.frame;
        frame.buffer.copyFrom(this.frameState.dataBuffer);
        frame.bufferInfo.copyFrom(this.frameState.bufferInfo);
        FrameInfo2 frameInfo1 = frameInfo.frameInfo;
        frame.startTime = frameInfo1.startTime;
        frame.endTime = frameInfo1.endTime;
        frame.orientation = frameInfo1.textureOrientation;
        g.p.g.p.t.buffer.state.FrameInfo2 frameState1 = this.frameState;
        frame.tag = frameState1.tag;
        frame.enabled = frameState1.enabled;
        frame.config = controller;
        frame.height = frameState1.height;
        frame.width = frameState1.width;
        if (rect != null) {
            // A rect counts as cropped unless both its width and height are exactly 1. For
            // example, 0.1,0.1 to 0.9,0.9 has width 0.8 and is cropped, while 0,0,1,1 is not.
            frame.cropped = rect.width() != 1f || rect.height() != 1f;
            frame.cropRect.set(rect);
        } else {
            frame.cropped = false;
            frame.cropRect.set(0f, 0f, 1f, 1f);
        }
        // Output and input rects come from the preview and crop rects. The viewport is copied into
        // both viewport and rect.
        frame.outputRect.set(frameInfo.frameInfo.previewRect);
        frame.inputRect.set(frameInfo.frameInfo.cropRect);
        FrameInfo2 frameInfo2 = frameInfo.frameInfo;
        frame.clearCache = frameInfo2.clearCache;
        frame.viewport.set(frameInfo2.viewport);
        frame.rect.set(frameInfo2.viewport);

        frame.params.copyFrom(frameInfo2.imageParams);
        frame.snapshot.copyFrom(frameInfo.frameInfo.snapshot);
        //清空缓存
        this.frameState.reset();
    }

    @Override
    public void onResult(DetectConfig controller, @Nullable RectF rect) {
        // Takes ownership of the pending frame and clears the slot, so a second result without a
        // new frame has no frame to fill.
        detecting = false;
        FrameSession frameInfo = pendingInput;
        pendingInput = null;
        fillResultInfo(frameInfo, controller, rect);
        // Delivery needs the same ready, not-stopping state as onInputFrame. If the stage began
        // stopping during detection, the frame is finished with -1 instead.
        if ("STATE_PREPARE_FINISH".equals(stateName) && !stopping) {
            deliverFrame(0, frameInfo);
            List<RenderStage.Lifecycle2> listeners = getListeners();
            int size = listeners.size();
            // After a successful delivery, only listeners that implement DetectDoneListener are
            // notified.
            for (int i = 0; i < size; i++) {
                if (listeners.get(i) instanceof DetectDoneListener) {
                    ((DetectDoneListener) listeners.get(i)).onDetectDone();
                }
            }
            return;
        }
        finishFrame(-1, frameInfo, "onDetectProcessEnd send output frame return "
                + ".the curr state is " + stateName + ",mIsStopping:" + stopping);
    }

    @Override
    public boolean isAvailable() {
        // Returns the detecting flag: true between a frame entering detection and its result
        // arriving.
        return detecting;
    }

    public void stopController() {
        controller.clearSelected();
    }

    @Override
    public String getDescription() {
        return stateName;
    }

    public final DetectParams getDrawSurface() {
        // Key 5 is shared with non-OES processing in getGlProducer.
        return getOrCreateProducer(5);
    }

    public final boolean isTextureMode() {
        // Type 1 selects texture mode, which enables drawToSurface, YUV data forwarding, and the
        // reset in stopCurrentDetect.
        return 1 == imageSource.getType();
    }

    public final boolean isImageReaderMode() {
        // Type 0 selects ImageReader handling: buffer recycling in updateEglSize and the
        // useImageReader flag in drawWithProcessor.
        return imageSource.getType() == 0;
    }

    /**
     * 标记后下次将重新创建Producer
     */
    public void markRecreate() {
        // The switch to a YUV producer happens on the next startProducer, not here.
        this.recreatePending = true;
    }

    public void pauseNodes() {
        // The controller is paused even when the node list is null; only the per-node cache stop
        // is skipped then.
        controller.pause();
        ArrayList<ProcessorNode> list = nodeGroup.getNormalProviders();
        if (list == null) {
            CameraLog.logInfo(tag, "resume detect but nodesProviders is null");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NodeBase) {
                ((NodeBase) list.get(i)).stopCache();
            }
        }
    }

    /**
     * Runs the processing chain on the frame; returns whether it was redrawn.
     */
    public final boolean drawWithProcessor(FrameInfo2 frameInfo, CropInfo crop
            , int[] indices, int texTarget, Framebuffer renderer
            , FloatBuffer vertexBuffer, float[] vertexMatrix, float[] textureMatrix) {
        // Fills the shared processorParams and processorInput objects in place, so they hold the
        // last frame's values between calls. The chain's renderer is chosen by texture target
        // through getGlProducer.
        processorParams.indices = indices;
        processorParams.textureTarget = texTarget;
        processorParams.frameBuffer.copyFrom(crop);
        processorParams.vertexBuffer = vertexBuffer;
        processorParams.textureMatrix = textureMatrix;
        processorParams.vertexMatrix = vertexMatrix;
        processorParams.rotation = frameInfo.processOrientation;
        processorParams.useImageReader = isImageReaderMode();
        processorInput.renderer = renderer;
        processor.setRenderer(getGlProducer(texTarget));
        return processor.process(processorParams, processorInput);
    }

    public final DetectParams getOrCreateProducer(int target) {
        // A missing key, or a key mapped to null, gets a new DetectParams that is stored for
        // reuse.
        DetectParams producer = surfaceCache.get(target);
        if (producer != null) {
            return producer;
        }
        producer = new DetectParams(target);
        surfaceCache.put(target, producer);
        return producer;
    }

    public void setUseFrameMode(boolean useFrameMode) {
        // Also applies to the current source when it exists; a later switchToYuvProducer reads the
        // stored value.
        this.useFrameMode = useFrameMode;
        if (imageSource != null) {
            imageSource.setPaused(useFrameMode);
        }
    }

    public final void ensureSurface() {
        // Created once at 1x1 and reused until release sets it back to null.
        if (placeholderSurface == null) {
            placeholderSurface = FboFactory.createFboWithTexture(1, 1);
        }
    }

    public void setEnabled(boolean isEnabled) {
        // Writes under the write lock; isPreviewEnabled reads under the read lock.
        stateLock.writeLock().lock();
        enabled = isEnabled;
        stateLock.writeLock().unlock();
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    public void setGlFinishRequired(boolean required) {
        // When true, glFinish is skipped on API 18 and above; below API 18 it always runs.
        this.glFinishRequired = required;
    }

    public void onYuvData(byte[] data, int width, int height) {
        // A null buffer clears the color buffer of the current framebuffer and returns without
        // forwarding anything.
        if (data == null) {
            CameraLog.logWarn(tag, "yuv data is null!!!");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        // Data is dropped in any state other than STATE_PREPARE_FINISH.
        if (!"STATE_PREPARE_FINISH".equals(stateName)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "receive yuv data but producer state is " + stateName);
            }
            return;
        }
        // Forwarded only when the source reports type 1 and is a YuvPreviewDataProducer.
        if (isTextureMode() && imageSource instanceof YuvPreviewDataProducer) {
            ((YuvPreviewDataProducer) imageSource).onPreviewData(data, width, height);
        }
    }

    public final void switchToYuvProducer() {
        // The new source gets this object as its listener and the current useFrameMode paused
        // state.
        imageSource = new YuvPreviewDataProducer();
        imageSource.setListener(this);
        imageSource.setPaused(useFrameMode);
    }

    public final boolean isPreviewEnabled() {
        stateLock.readLock().lock();
        try {
            return enabled;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    public final void releaseSurfaces() {
        // Each cached DetectParams is released and the map emptied, so the next lookup creates
        // fresh objects.
        for (Map.Entry<Integer, DetectParams> entry : surfaceCache.entrySet()) {
            DetectParams producer = entry.getValue();
            if (producer != null) {
                producer.release();
            }
        }
        surfaceCache.clear();
    }

    public void resumeNodes() {
        // Mirrors pauseNodes: the controller resumes first, then each NodeBase provider flushes
        // its cache.
        controller.resume();
        ArrayList<ProcessorNode> list = nodeGroup.getNormalProviders();
        if (list == null) {
            CameraLog.logInfo(tag, "resume detect but nodesProviders is null");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NodeBase) {
                ((NodeBase) list.get(i)).flushCache();
            }
        }
    }

    public void stopCurrentDetect() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "stopCurrDetect");
        }
        // Does nothing while the engine is not started.
        if (!taskListener.isStarted()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(tag, "setPreviewSize but failed,engine state is " + taskListener.getStateName());
            }
            return;
        }
        // Only texture-mode sources are reset here.
        if (isTextureMode()) {
            imageSource.reset();
        }
    }

    /**
     * Listeners registered on this stage that implement this interface are told when onResult has
     * delivered a frame.
     */
    public interface DetectDoneListener extends RenderStage.Lifecycle2 {
        /**
         * preview出口帧结束
         */
        void onDetectDone();
    }

}
