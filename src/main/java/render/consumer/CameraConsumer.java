/*
 * Renders each camera frame on the render thread. queueFrame can fence the producer's GL work,
 * then posts a task that calls drawFrame. drawFrame runs onFrameAvailable, recycles the frame's
 * framebuffer and then finishes or delivers the frame. onFrameAvailable draws the camera texture
 * into a framebuffer from fboCache, copies per-frame data into the shared renderState and hands it
 * to the ConsumerDispatcher for effects and texture output; capture frames go instead to
 * takeCapture, which reads the original and effect images for the snapshot's consumers. Drawing
 * happens only in STATE_PREPARE_FINISH while not stopping, and only after onPrepare has created
 * textureProgramSet and fboCache.
 */
package render.consumer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import graph.nodes.NodeServer;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.runtime.task.Task;
import render.engine.RenderStage.Lifecycle2;
import app.detect.DetectConfig;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import render.engine.Frame;
import render.engine.FrameReader;
import render.consumer.RendererManager.RenderListener;
import render.consumer.RendererManager.RenderStage;
import app.detect.core.MultiDetector.ResultExtras;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;
import app.render.frame.FrameSession;
import app.render.frame.FrameSnapshot;
import app.render.frame.RenderFrame;
import media.egl.queue.EngineListener;
import render.engine.listener.TaskListener;
import render.engine.output.OutputReceiver;
import app.render.input.CameraHubPipeline;
import app.camera.diagnostics.StatisticsHolder;
import app.gl.config.EglFactory;
import sdk.media.core.camera.render.gl.GlSyncHelper;
import app.gl.pool.cache.FboTextureCache;
import app.gl.pool.cache.FboCache;

/**
 * 相机预览consumer。
 */
public class CameraConsumer extends render.engine.RenderStage implements EngineListener,
        RenderCacheListener, render.consumer.EngineListener {

    /**
     * Receives scene changes, draw and output dispatch, listeners and effect callbacks; it is
     * created once in the constructor and never replaced.
     */
    public final ConsumerDispatcher pipeline;
    /**
     * Pool of framebuffers sized per frame; it is non-null only between onPrepare and
     * onStageRelease.
     */
    public FboCache fboCache;

    /**
     * When set, queueFrame creates a GPU fence on the calling thread and the render task waits on
     * it before drawing.
     */
    public volatile boolean fenceEnabled;
    /**
     * Controls whether the "AiEngine_Provider" extra is read from the frame's detection result.
     */
    public volatile boolean aiEnabled;

    /**
     * While set and no pending callback exists, each drawn frame stores its bufferInfo and
     * provider in aiState and aiProvider for getAiState.
     */
    public volatile boolean aiPending;
    /**
     * The renderState bufferInfo object of the last frame cached while aiPending was set.
     */
    public ByteImage aiState;
    /**
     * Provider extra taken with aiState; it stays null unless aiEnabled was set and the frame had
     * a config.
     */
    public Object aiProvider;

    /**
     * Shader programs and texture id slots used for every draw; onPrepare creates or reinitialises
     * it and onStageRelease nulls it.
     */
    public Frame textureProgramSet;
    /**
     * Built from the constructor tag; it is used as the log tag and returned by getName.
     */
    public final String logTag;

    // 是否等待拍照操作
    public volatile boolean waitingCapture = false;
    // Callback的属性
    public FrameContext renderState = new FrameContext();

    /**
     * Last scene passed to the dispatcher, kept so that only changes are announced.
     */
    public ImageState sceneInfo;
    /**
     * Marks a one-shot callback that the next drawn frame delivers, even when pendingCallback is
     * null.
     */
    public boolean hasPendingCallback;
    /**
     * Receives the next frame's bufferInfo and provider, then is cleared.
     */
    public CameraHubPipeline.ResultListener pendingCallback;

    // 是否需要回收FBO
    public boolean needRecycleFbo = true;

    /**
     * The dispatcher is set up here with the engine and label, before any program set exists;
     * onPrepare sets its program set again.
     */
    public CameraConsumer(String tag, @NonNull TaskListener engine, int label) {
        super(engine);
        logTag = tag + "_MTCameraConsumer";
        pipeline = new ConsumerDispatcher(engine, label);
        pipeline.setEngineListener(textureProgramSet);
    }

    @Override
    public void onPrepare() {
        // A new preparation starts without waiting for a capture, so preview frames are drawn
        // again.
        setWaitingCapture(false);

        if (textureProgramSet == null) {
            textureProgramSet = new Frame();
        } else {
            if (DebugLog2.isEnabled()) {
                DebugLog2.logWarn(logTag, "runPrepare mTexturePrograms is not null");
            }
        }
        // The dispatcher must see the same program set that the draws below use.
        pipeline.setEngineListener(textureProgramSet);
        // Releasing before init gives a freshly initialised program set, whether it was just
        // created or reused.
        textureProgramSet.release();
        textureProgramSet.init();
        // A fresh cache on every prepare. onStageRelease clears and nulls it, so callers outside the
        // prepared state must check for null.
        fboCache = new FboTextureCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStageRelease() {
        // After this, draws and cache access need another onPrepare.
        textureProgramSet.release();
        textureProgramSet = null;
        fboCache.clear();
        fboCache = null;
    }

    @Override
    public void postTask(Runnable run, boolean must) {
        super.postTask(run, must);
    }

    /**
     * Returns -1 when nothing was drawn (no renderer, wrong state, stopping, or a preview frame
     * while waiting for a capture), 0 after a preview frame was drawn and dispatched, and 2 after
     * a capture frame. A valid snapshot marks a capture frame.
     */
    public final int onFrameAvailable(FrameSession in) {
        Framebuffer texture = null;
        if (in != null) {
            texture = in.renderer;
        }
        if (texture == null) {
            return -1;
        }
        final RenderFrame data = in.frame;
        final FrameContext newState = renderState;
        //STATE_PREPARE_FINISH说明数据已经准好，可以绘制
        //mWaitingCapture为true时只处理拍照帧
        //mIsStopping是认preview暂停。暂停预览时也不响应绘制数据
        int errorCode = -1;
        if (stateName.equals("STATE_PREPARE_FINISH")
                && !stopping
                && (!waitingCapture || data.snapshot.valid)) {
            // The frame asks for all pooled framebuffers to be dropped before a new one is
            // obtained for it.
            if (in.frameInfo.clearCache) {
                CameraLog.logVerbose(logTag, "draw clear cache");
                OnlineLogHelper.beginSection("clear_fbo_cache", 2);
                fboCache.clear();
                OnlineLogHelper.endSection("clear_fbo_cache", 2);
            }
            // Takes a framebuffer from fboCache for this frame, so the draws below have a target.
            updateRenderState(in, newState);
            updateScene(in.imageState);
            if (!data.snapshot.valid) {
                // The viewport matches the camera texture, so the draw fills the whole target
                // framebuffer.
                GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
                OnlineLogHelper.beginSection("draw_to_texture", 2);
                drawTextureToTarget(texture.getTexture()
                        .getTextureId(), newState.framebuffer.getFboId());
                OnlineLogHelper.endSection("draw_to_texture", 2);
                // One specific device model gets an extra flush after the camera draw.
                if ("Redmi 5 Plus".equals(Build.MODEL)) {
                    GLES20.glFlush();
                }
                // Checked again after the draw so that a stop during it skips all dispatching.
                if (stopping) {
                    CameraLog.logInfo(logTag, "draw dispatcherDrawTexture begin, return .the " +
                            "curr state is "
                            + "stopping");
                    return -1;
                }
                OnlineLogHelper.beginSection("dispatch_draw_texture", 2);
                pipeline.notifyTextureFrame(newState, textureProgramSet);
                dispatchDrawTexture(newState);
                OnlineLogHelper.endSection("dispatch_draw_texture", 2);
                // Read after effect dispatch, so it is the texture that the effects left in the
                // state framebuffer.
                int currentTexture = newState.framebuffer.getTexture().getTextureId();
                if (stopping) {
                    CameraLog.logInfo(logTag, "draw dispatcherOutputTexture begin, return .the curr state is stopping");
                    return -1;
                }
                dispatchTextureOutput(newState, currentTexture);
                errorCode = 0;
            } else {
                // The capture wait is cleared before the capture is read, so later preview frames
                // draw again.
                setWaitingCapture(false);
                takeCapture(in, texture);
                errorCode = 2;
            }
        } else {
            CameraLog.logVerbose(logTag, "handleMessage MSG_ON_FRAME_AVAILABLE error, the curr state is "
                    + stateName
                    + ",mIsStopping:" + stopping
                    + ",mWaitingCapture:" + waitingCapture
                    + ",isCaptureFrame:" + !data.snapshot.valid);
        }
        return errorCode;
    }

    public void setPreviewRotation(int rotation) {
        pipeline.setStreamId(rotation);
    }

    /**
     * Puts the camera texture into slot 0 of the shared texture id array and draws it with the
     * default vertex, texture and matrix buffers into the given framebuffer id. It uses the
     * program set's normal parameters.
     */
    public final void drawTextureToTarget(int oesTextureId, int frameBuffer) {
        final DetectParams p = textureProgramSet.getParams();
        final int[] textIds = textureProgramSet.getTextureIds();
        textIds[0] = oesTextureId;
        p.draw(
                EngineConstants.VERTEX_BUFFER,
                EngineConstants.TEXTURE_BUFFER,
                textIds,
                GLES20.GL_TEXTURE_2D,
                frameBuffer,
                EngineConstants.DEFAULT_MVP_MATRIX,
                EngineConstants.DEFAULT_TEXTURE_MATRIX);
    }

    public void setCameraParameters(NodeServer data) {
        pipeline.setPipeline(data);
    }

    public void setEffectListener(RenderListener effect) {
        pipeline.addRenderListener(effect);
    }

    /**
     * Builds a new ImageState and notifies the dispatcher only on the first frame or when isSameAs
     * reports a difference, so unchanged frames send nothing.
     */
    public final void updateScene(ImageState event) {
        if (sceneInfo == null || !sceneInfo.isSameAs(event)) {
            sceneInfo = new ImageState(event);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag, "scene changed:" + sceneInfo);
            }
            pipeline.notifySceneChanged(sceneInfo);
        }
    }

    public final void dispatchDrawTexture(FrameContext s) {
        if (pipeline != null) {
            pipeline.onDispatchDraw(s, fboCache);
        }
    }

    public final void dispatchTextureOutput(FrameContext s, int t) {
        if (pipeline != null) {
            pipeline.onTextureOutput(textureProgramSet, s, t);
        }
    }

    /**
     * Produces the capture images for a capture frame. It draws the camera texture into the state
     * framebuffer, sends the original image to inputTexture and runs the effects, and then sends
     * the effect image to outputTexture. Each consumer receives either a native texture
     * (isEnabled) or a Bitmap read with rotation. Finally it records in needRecycleFbo whether
     * drawFrame may recycle the framebuffer.
     */
    public final void takeCapture(FrameSession event, Framebuffer gpu) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "takeCapture");
        }
        final FrameContext newState = renderState;
        FrameSnapshot intent = event.frame.snapshot;
        final DetectConfig config = newState.config;
        // Detection results are passed to both image consumers; they are null when the frame has
        // no config.
        Object results = (config != null) ? config.result : null;

        StatisticsHolder.getReporter().getEglReporter().reportEglVersion(gpu.getWidth(), gpu.getHeight());
        GLES20.glViewport(0, 0, gpu.getWidth(), gpu.getHeight());
        OnlineLogHelper.beginSection("capture_draw_to_texture", 2);
        drawTextureToTarget(gpu.getTexture()
                .getTextureId(), newState.framebuffer.getFboId());
        OnlineLogHelper.endSection("capture_draw_to_texture", 2);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "takeCapture draw2DTextureToTarget end");
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "takeCapture isCaptureUsedAlphaPipe：" + intent.useAlphaPipe);
        }
        // The alpha pipe chooses the program set's alpha parameters for every read below.
        DetectParams p = intent.useAlphaPipe ? textureProgramSet.getAlphaParams() : textureProgramSet.getParams();
        FrameReader fullRenderCapture = new FrameReader(p);
        // Buffer data goes to the consumers only for paused frames, otherwise null.
        ByteImage bufferInfo = newState.paused ? newState.bufferInfo : null;
        ByteFrame buffer = newState.paused ? newState.buffer : null;
        StatisticsHolder.getReporter().getEglReporter().getTimestampFor("prepare_render", 10);
        int angle = 0;
        if (intent.format != -1) {
            // Rotation for Bitmap reads, kept in 0..359; for example format 90 with height 270
            // gives (90 - 270 + 360) % 360 = 180. A format of -1 leaves it at 0.
            angle = (intent.format - newState.height + 360) % 360;
        }
        FrameReader.ReadRequest readRequest;
        Framebuffer convertedSurface = newState.framebuffer;
        boolean releaseStateLater = false;
        // When both consumers take native textures, the original image is read from a full-frame
        // (crop 0..1) transform of the state framebuffer. The framebuffer itself is left for the
        // effect pass.
        if (intent.inputTexture != null
                && intent.outputTexture != null
                && intent.inputTexture.isEnabled()
                && intent.outputTexture.isEnabled()) {
            readRequest = new FrameReader.ReadRequest();
            readRequest.copyRequired = false;
            readRequest.source = newState.framebuffer;
            readRequest.cropRect = new RectF(0, 0, 1, 1);
            convertedSurface = fullRenderCapture.applyTransform(readRequest);
        }
        if (intent.inputTexture != null) {
            readRequest = new FrameReader.ReadRequest();
            readRequest.copyRequired = intent.needsCopy;
            readRequest.cropRect = newState.cropRect;
            readRequest.source = convertedSurface;
            if (intent.inputTexture.isEnabled()) {
                if (readRequest.copyRequired) {
                    convertedSurface = fullRenderCapture.applyTransform(readRequest);
                    // Ownership passes to the copy: the surface it was made from is released here,
                    // unless it is the state framebuffer that the effect image still uses.
                    if (readRequest.source != newState.framebuffer || intent.outputTexture == null) {
                        readRequest.source.release();
                    } else {
                        releaseStateLater = true;
                    }
                    readRequest.source = convertedSurface;
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture originalNativeImage read end");
                }
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_origin_image", 11);
                intent.inputTexture.onDrawTexture(readRequest.source, results, bufferInfo, buffer, newState.width, newState.params.flipped, newState.params.filter);
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("dispatcher_origin_image_ext", 12);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture originalNativeImage onCaptureCompleted end");
                }
            } else {
                // The Bitmap path applies the rotation; the native texture path passes the surface
                // unrotated.
                readRequest.rotation = angle;
                Bitmap origin = fullRenderCapture.readBitmap(readRequest);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture originalImage read end");
                }
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_origin_image", 11);
                intent.inputTexture.onDrawBitmap(origin, results, bufferInfo, buffer, newState.width, newState.params.flipped, newState.params.filter);
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("dispatcher_origin_image_ext", 12);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture originalImage onCaptureCompleted end");
                }
            }
        } else {
            // Timestamps are still recorded without an original-image consumer, so the reporter
            // sees the same points either way.
            StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_origin_image", 11);
            StatisticsHolder.getReporter().getEglReporter().getTimestampFor("dispatcher_origin_image_ext", 12);
        }
        if (intent.outputTexture != null) {
            // Effects run on the state framebuffer after the original image has been taken.
            dispatchDrawTexture(newState);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag, "takeCapture filteredImageCallback dispatcherDrawTexture end");
            }
            readRequest = new FrameReader.ReadRequest();
            readRequest.copyRequired = intent.needsCopy;
            // The effect image is always read from the state framebuffer, not from any transformed
            // surface made for the original.
            readRequest.source = newState.framebuffer;
            readRequest.cropRect = newState.cropRect;
            if (intent.outputTexture.isEnabled()) {
                if (readRequest.copyRequired) {
                    convertedSurface = fullRenderCapture.applyTransform(readRequest);
                    readRequest.source.release();
                    readRequest.source = convertedSurface;
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture filteredNativeImage read end");
                }
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_effect_image_ext", 13);
                intent.outputTexture.onDrawTexture(readRequest.source, results, bufferInfo, buffer, newState.width, newState.params.flipped, newState.params.filter);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture filteredNativeImage onCaptureCompleted end");
                }
            } else {
                readRequest.rotation = angle;
                Bitmap filtered = fullRenderCapture.readBitmap(readRequest);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture filteredImage read end");
                }
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_effect_image_ext", 13);
                intent.outputTexture.onDrawBitmap(filtered, results, bufferInfo, buffer, newState.width, newState.params.flipped, newState.params.filter);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag, "takeCapture filteredImage onCaptureCompleted end");
                }
            }
        } else {
            StatisticsHolder.getReporter().getEglReporter().getTimestampFor("capture_effect_image_ext", 13);
        }
        // The effect image has been read, so the state framebuffer kept for it is released now.
        if (releaseStateLater) {
            newState.framebuffer.release();
        }
        StatisticsHolder.getReporter().getEglReporter().finish();
        // The result is used by canRecycle on the next drawFrame for this capture.
        needRecycleFbo = shouldRecycleFbo(intent);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "takeCapture end isNeedRecycleFboWhenCapture: " + needRecycleFbo);
        }
    }

    /**
     * Copies the frame's timing, config, buffers, geometry and parameters into the reused
     * snapshot. It also obtains a framebuffer from fboCache with the renderer's size. The first
     * frame after setPendingCallback delivers the one-shot callback; otherwise, while aiPending is
     * set, it caches the AI state. The config's result is assumed to be a ResultExtras whenever
     * aiEnabled is set.
     */
    public final void updateRenderState(FrameSession event, FrameContext snapshot) {
        final Framebuffer renderer = event.renderer;
        final RenderFrame data = event.frame;

        snapshot.framebuffer = fboCache.obtain(renderer.getWidth(), renderer.getHeight());
        snapshot.timestamp = data.timestamp;
        snapshot.startTime = data.startTime;
        snapshot.endTime = data.endTime;

        snapshot.config = data.config;
        snapshot.buffer.copyFrom(data.buffer);
        snapshot.bufferInfo.copyFrom(data.bufferInfo);
        if (hasPendingCallback) {
            if (pendingCallback != null) {
                Object result = null;
                if (aiEnabled && snapshot.config != null) {
                    result = ((ResultExtras) snapshot.config.result).extras.get("AiEngine_Provider");
                }
                // The callback receives the snapshot's own bufferInfo object and a provider that
                // is null unless aiEnabled was set.
                pendingCallback.onResult(snapshot.bufferInfo, result);
            }
            pendingCallback = null;
            hasPendingCallback = false;
        } else if (aiPending) {
            aiState = snapshot.bufferInfo;
            if (aiEnabled && snapshot.config != null) {
                aiProvider = ((ResultExtras) snapshot.config.result).extras.get("AiEngine_Provider");
            }
        }

        snapshot.paused = data.paused;
        snapshot.height = data.height;
        snapshot.width = data.width;
        snapshot.active = data.active;
        snapshot.viewport.set(data.viewport);
        snapshot.cropRect.set(data.cropRect);
        snapshot.rect.set(data.rect);
        snapshot.params.copyFrom(data.params);

        snapshot.rendering = data.snapshot.valid;
        snapshot.recording = data.recording;
        snapshot.timing = event.collector;
        // Consumers get the cache so that they can obtain or recycle framebuffers themselves.
        snapshot.renderer = fboCache;
    }

    @Override
    public void onSurfaceChanged(EglFactory data) {
        pipeline.onEnginePrepareAfter(data);
    }

    /**
     * Registers a one-shot callback that the next frame drawn by updateRenderState delivers.
     */
    public void setPendingCallback(CameraHubPipeline.ResultListener on) {
        hasPendingCallback = true;
        pendingCallback = on;
    }

    public void addOutput(OutputReceiver path) {
        pipeline.addOutputReceiver(path);
    }

    public void setOutput(OutputReceiver path, boolean show) {
        if (show) {
            pipeline.addOutputReceiver(path);
        } else {
            // Removal passes true to the dispatcher; adding takes no flag.
            pipeline.removeOutputReceiver(path, true);
        }
    }

    /**
     * A null trace leaves aiEnabled unchanged, so only the pending flag is set.
     */
    public void setAiEngine(boolean render, Boolean trace) {
        aiPending = render;
        if (trace != null) {
            aiEnabled = trace;
        }
    }

    public void addEffects(RenderStage... pipelines) {
        pipeline.addCallbacks(pipelines);
    }

    /**
     * 判断是否需要回收FBO
     *
     * @return true为回收，false不回收
     */
    public final boolean shouldRecycleFbo(FrameSnapshot in) {
        // Without a snapshot the framebuffer is always recycled.
        if (in == null) {
            return true;
        }
        boolean enableTexture;
        // When the original-image consumer exists, the effect consumer's setting is consulted as
        // well.
        if (in.inputTexture != null) {
            // Example: with the original consumer disabled and the effect consumer enabled,
            // enableTexture is true and the result is false, so the framebuffer is kept.
            enableTexture = in.inputTexture.isEnabled()
                    || (in.outputTexture != null && in.outputTexture.isEnabled());
        } else if (in.outputTexture != null) {
            enableTexture = in.outputTexture.isEnabled();
        } else {//既没有记录原图，也没有记录效果图，则默认需要回收
            return true;
        }
        return !enableTexture;
    }

    @Override
    public void onStart() {
        // Re-posts itself onto the render thread when called elsewhere, so the cache is only
        // touched there.
        if (!taskListener.isCurrentThread()) {
            dispatchTask(new Task("clearRenderThreadCache") {
                @Override
                public void execute() {
                    CameraConsumer.this.onStart();
                }
            });
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(logTag, "clear cache");
            }
            final FboCache cache = fboCache;
            // The cache is cleared only while prepared and non-null; otherwise there is nothing to
            // clear.
            if (stateName
                    .equals("STATE_PREPARE_FINISH") && cache != null) {
                cache.clear();
            }
        }
    }

    /**
     * @param in 是否在拍照
     * @return {@code true} 需要回收
     */
    public final boolean canRecycle(boolean in) {
        // Example: a preview frame (false) always yields true; a capture frame yields
        // needRecycleFbo.
        return !in || needRecycleFbo;
    }

    @Override
    public void onFrame(final Framebuffer resource) {
        if (resource == null) {
            return;
        }
        // Frames returned from another thread are queued onto the render thread before the cache
        // is touched.
        if (!taskListener.isCurrentThread()) {
            queueTask(new Task("recycleRenderThreadFbo") {
                @Override
                public void execute() {
                    CameraConsumer.this.onFrame(resource);
                }
            });
        } else {
            // Nothing is done while the engine is not started.
            if (taskListener.isStarted()) {
                FboCache cache = fboCache;
                if (stateName
                        .equals("STATE_PREPARE_FINISH") && cache != null) {
                    cache.recycle(resource);
                } else {
                    // Outside the prepared state the framebuffer is released rather than pooled,
                    // because the cache may be gone.
                    resource.release();
                }
            }
        }
    }

    @Override
    public String getName() {
        return logTag;
    }

    public void removeEffect(RenderListener path) {
        pipeline.removeRenderListener(path);
    }

    @Override
    public void onRelease() {
        pipeline.onEngineStopBefore();
    }

    @Override
    public void setConsumerListener(Lifecycle2 on) {
        // Listeners that are also frame listeners are registered with the dispatcher too.
        super.setConsumerListener(on);
        if (on instanceof ConsumerDispatcher.FrameListener) {
            pipeline.addListener((ConsumerDispatcher.FrameListener) on);
        }
    }

    public void setFenceEnabled(boolean feature) {
        fenceEnabled = feature;
    }

    /**
     * 清除AI Engine缓存状态
     */
    public void resetAiState() {
        // Clears the cached AI data and the pending-callback flag; aiPending, aiEnabled and
        // pendingCallback are left unchanged.
        if (aiState != null) {
            aiState.reset();
        }
        aiProvider = null;
        hasPendingCallback = false;
        aiState = null;
    }

    @Override
    public void onEngineStart() {
        // An engine start drops any capture wait and detaches the dispatcher.
        setWaitingCapture(false);
        pipeline.onDetach();
    }

    @Override
    public void runOnRenderThread(Runnable result) {
        super.runOnRenderThread(result);
    }

    /**
     * The fence is created on the calling thread and flushed so the render thread's context can
     * wait on it; the value 0 means no fence. The queued task waits for the fence on the GPU,
     * deletes it, then draws or finishes the frame with -1 when not prepared, stopping or the
     * engine is not started.
     */
    public void queueFrame(final FrameSession event) {
        final long fence;
        if (fenceEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fence = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            GLES20.glFlush();
        } else {
            fence = 0;
        }
        enqueueTask(new Task(Task.sendTextureLabel) {
            @Override
            public void execute() {
                if (fenceEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && GlSyncHelper.isValid(fence)) {
                    GLES30.glWaitSync(fence, 0, GLES30.GL_TIMEOUT_IGNORED);
                    GLES30.glDeleteSync(fence);
                }
                if (event.frame.snapshot.valid) {
                    StatisticsHolder.getReporter().getEglReporter().getTimestampFor("wait_render", 9);
                }
                event.collector.mark("render_total");
                if (stateName.equals("STATE_PREPARE_FINISH") && !stopping) {
                    if (!taskListener.isStarted()) {
                        finishFrame(-1, event, "consumer draw frame but engine state is "
                                + taskListener.getStateName());
                    } else {
                        drawFrame(event);
                    }
                } else {
                    finishFrame(-1, event, null);
                }
            }
        });
    }

    /**
     * The frame's framebuffer returns to the cache unless renderState.ready is set or the capture
     * kept it (canRecycle false). renderState is then reset for the next frame. -1 ends in
     * finishFrame; 0 and 2 go to deliverFrame.
     */
    public final void drawFrame(FrameSession event) {
        int errorCode = onFrameAvailable(event);
        boolean handled = false;
        if (event != null && event.frame != null && event.frame.snapshot != null) {
            handled = event.frame.snapshot.valid;
        }
        // A null framebuffer means onFrameAvailable returned before updateRenderState obtained
        // one.
        if (renderState.framebuffer != null) {
            if (!renderState.ready && canRecycle(handled)) {
                fboCache.recycle(renderState.framebuffer);
            }
        }
        renderState.reset();
        if (errorCode == -1) {
            finishFrame(errorCode, event, null);
        } else {
            deliverFrame(errorCode, event);
        }
    }

    public void setWaitingCapture(boolean capture) {
        waitingCapture = capture;
    }

    /**
     * Either element may be null if no AI state was cached or resetAiState ran.
     */
    public Pair<ByteImage, Object> getAiState() {
        return new Pair<>(aiState, aiProvider);
    }

    /**
     * Registers for engine callbacks before marking EGL as ready in the dispatcher.
     */
    public void attach() {
        taskListener.addEngineListener(this);
        pipeline.setEglReady(true);
    }

    /**
     * Unregisters first, then releases the dispatcher and marks EGL as not ready.
     */
    public void detach() {
        taskListener.removeEngineListener(this);
        pipeline.release();
        pipeline.setEglReady(false);
    }
}
