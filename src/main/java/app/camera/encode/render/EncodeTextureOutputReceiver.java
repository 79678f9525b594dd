/*
 * Draws each rendered preview texture into a video encoder's input surface through an EGL window
 * surface, and manages the GL resources and frame timing for that path. When the recorder's
 * listener reports a start, the receiver resets its counters and timing and adds itself to the
 * pipeline, and on stop it removes itself again. prepare, onTextureOutput and release either run
 * directly on the record engine's thread or post tasks to it. When posting, each frame gets a GPU
 * fence and raises pendingCount. encodeFrame then waits on the fence, remaps the timestamp, draws,
 * sets the presentation time and swaps, and finally hands the framebuffer back. Fence flags,
 * pendingCount, the pending framebuffer and recordActive are shared between the producing thread
 * and the record thread.
 */
package app.camera.encode.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import androidx.annotation.Nullable;

import app.camera.encode.ErrorCallback;
import app.camera.encode.VideoMonitorReporter;
import app.media.timeline.TimestampMapper;
import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.runtime.task.Task;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import render.engine.Frame;
import g.p.g.p.t.buffer.FrameData;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import render.consumer.EngineListener;
import media.egl.queue.EngineSource;
import render.engine.listener.TaskListener;
import app.render.input.CameraHubPipeline;
import render.engine.output.OutputReceiver;
import render.egl.WindowSurface;
import app.gl.config.EglFactory;
import app.gl.pool.FboFactory;
import app.gl.pool.cache.FboCache;
import app.gl.pool.cache.FboTextureCache;
import render.util.TimeUtil;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import java.util.HashSet;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 硬编渲染接收器
 * 默认使用独立的录制EGL线程进行硬编码
 */
@TargetApi(18)
public class EncodeTextureOutputReceiver extends OutputReceiver {
    private static final String TAG = "EncodeTextureOutputReceiver";

    static {
        // Runs once at class load and adds this class's tag to the collector's shared set of
        // detection keys.
        TimeConsumingCollector.detectionKeys.add(TAG);
    }

    public MTEncoder recorder;
    /**
     * Set by prepareEncodeContext and cleared by updateTextureCache, so the watermark sprite is
     * rebuilt at most once per prepare.
     */
    public boolean pendingPrepare;
    /**
     * Used together with viewSize: when both are non-null, setViewport offsets the viewport by
     * this rectangle's fractional edges, otherwise it covers the whole input size.
     */
    public RectF viewRect;
    public CameraSize viewSize;
    public Surface surface;
    /**
     * Created or re-initialised in prepareEncodeContext, then released and set to null in
     * releaseGlContext, and encodeFrame stops drawing while it is null.
     */
    public Frame texturePrograms;
    /**
     * Holds the encoder's video width and height, taken in onStart, and serves as the draw size
     * for every encoded frame.
     */
    public CameraSize inputTexture;
    /**
     * Passed to drawFrame, where true selects the mirror texture matrix instead of the identity
     * matrix.
     */
    public boolean flipVertical;
    /**
     * Used as drawFrame's surface rotation; the angle derived from it must stay a multiple of 90
     * to index the rotation matrices.
     */
    public int rotation = 90;

    public CameraHubPipeline engineHolder;
    public FrameData sourceConfig;
    /**
     * 需要绘制的资源
     */
    public WaterMarkSprite textureCache;
    public ErrorCallback stateReporter;
    public MTEncoder.RecordingListener stateListener;
    /**
     * A mutable key reused on every frame so that size lookups in createdTextures do not allocate;
     * the set stores its own copy because this key keeps changing.
     */
    public final CameraSize textureKey;
    /**
     * Filled by renderToFrameBuffer; while hasPendingFrame is true, the next onTextureOutput
     * encodes this framebuffer's texture in place of the texture it was given.
     */
    public Framebuffer pendingFrame;
    public FboCache frameBufferPool;
    public final EncodeOutputReporter recordStats;
    /**
     * Frame sizes for which one extra framebuffer has already been put into circulation; cleared
     * in releaseGlContext so a later session starts over.
     */
    public final HashSet<CameraSize> createdTextures;
    public final VideoMonitorReporter encodeMonitor;

    /**
     * Creates the fields before initRecorder runs, because the callbacks registered there use
     * recordStats and encodeMonitor.
     */
    @TargetApi(18)
    public EncodeTextureOutputReceiver(VideoMonitorReporter monitor, boolean asyncMode) {
        this.createdTextures = new HashSet<>(16);
        this.textureKey = new CameraSize();
        this.recordStats = new EncodeOutputReporter();
        this.encodeMonitor = monitor;
        initRecorder(asyncMode);
    }

    public final void initRecorder(boolean asyncMode) {
        recorder = new MTEncoder(asyncMode);
        // Prepares the encoder and turns on video before any callbacks are attached.
        recorder.prepare();
        recorder.setVideoEnabled(true);
        recorder.addCallback(new MTEncoder.EncodeCallback() {
            @Override
            public void onStopped(int viewFps, String video) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "onRecordStop");
                }
            }

            @Override
            public void onFinished(int viewFps, String video) {
            }

            @Override
            public void onFileAvailable() {
            }

            @Override
            public void onProgress(long videoPtsUs, long encodeWallTimeUs) {
            }
        });
        recorder.setListener(new MTEncoder.RecordingListener() {
            @Override
            public void onStart() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "onVideoShouldStart");
                }
                // The surface and the size are read from the recorder first; if no surface exists,
                // nothing is registered and no frames arrive.
                surface = recorder.getInputSurface();
                inputTexture = new CameraSize(recorder.videoWidth, recorder.videoHeight);
                if (surface == null) {
                    return;
                }
                // -1 makes the next frame that reaches encodeFrame the zero point of the timeline.
                firstTimestamp = -1;
                recordActive = true;
                recordStats.reset();
                encodeMonitor.reset();
                // Registration comes after the counters are reset, so the first frame delivered
                // already sees clean statistics.
                engineHolder.addOutputReceiver(EncodeTextureOutputReceiver.this);
                if (stateListener != null) {
                    stateListener.onStart();
                }
                // Falls back to 24 fps when the encoder reports none; frameInterval is in
                // nanoseconds, for example 30 fps gives about 33,333,333 ns.
                int frameRate = recorder.getFrameRate();
                if (frameRate <= 0) {
                    frameRate = 24;
                }
                frameInterval = 1.0f / frameRate * 1E9f;
                // Starting one interval plus one below zero means the first frame's gap, mapTime
                // minus this value, is always larger than frameInterval, so the throttle in
                // encodeFrame never skips the first frame.
                lastPresentTime = -frameInterval - 1.0f;
            }

            @Override
            public void onStop() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "onVideoShouldStop begin");
                }
                // Mirrors onStart, which never registered the receiver when there was no surface.
                if (surface == null) {
                    return;
                }

                final long startTime = TimeUtil.now();
                // Cleared before the receiver is removed, so encodeFrame calls already queued
                // return early instead of drawing into a surface that is being torn down.
                recordActive = false;
                if (stateListener != null) {
                    stateListener.onStop();
                }
                engineHolder.removeOutputReceiver(EncodeTextureOutputReceiver.this);
                recordStats.report();
                if (CameraLog.isEnabled()) {
                    long diff = TimeUtil.now() - startTime;
                    CameraLog.logVerbose(TAG, "[MainLock]onVideoShouldStop cost time:" + TimeUtil.toMillis(diff));
                }
            }
        });
    }

    public MTEncoder getRecorder() {
        return recorder;
    }


    public void setContext(Context context) {
        getRecorder().setContext(context);
    }

    public void setStateReporter(ErrorCallback reporter) {

        this.stateReporter = reporter;
    }

    public void setStateListener(MTEncoder.RecordingListener listener) {
        this.stateListener = listener;
    }


    public final void reportLifecycle(@Nullable String event) {
        if (stateReporter != null) {
            stateReporter.onMessage(event);
        }
    }

    public void setListener(EngineListener listener) {
        this.textureRecycler = listener;
    }

    public volatile EngineSource engineContext;
    public volatile EngineListener textureRecycler;
    public volatile TaskListener recordEngine;

    public void setEngineContext(EngineSource context) {
        this.engineContext = context;
    }

    public void setRecordEngine(TaskListener render) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "record engine:" + render.getTag());
        }
        this.recordEngine = render;
    }

    /**
     * Call setAsyncEnabled before this method, because the engine choice below reads asyncEnabled
     * only once, here.
     */
    public void setRenderConfig(CameraHubPipeline info) {
        engineHolder = info;
        setEngineContext(engineHolder.getCameraAdapter());

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "is enable async:" + asyncEnabled);
        }
        // Uses the adapter's record engine only when recording is enabled on the adapter and async
        // mode is on; otherwise it uses the render engine, the case isSharedContext checks for.
        setRecordEngine((TaskListener) (engineHolder.getCameraAdapter().isRecordEnabled() && asyncEnabled
                ? engineHolder.getCameraAdapter().getRecordEngine() :
                engineHolder.getCameraAdapter().getRenderEngine()));
        setListener(engineHolder.getInputEngine().getFrameConsumer());
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * @return 是否支持硬编码录制
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * 为true时直接在当前调用中处理, 否则投递到录制引擎
     */
    @Override
    public boolean isRecordPaused() {
        // True only on the record engine's own thread; callers then do GL work inline instead of
        // posting it.
        TaskListener engine = recordEngine;
        return engine != null && engine.isCurrentThread();
    }


    @Override
    public void prepare(EglFactory context) {
        // Each prepare starts a new framebuffer pool, which releaseFrameResources clears again.
        frameBufferPool = new FboTextureCache();
        if (isRecordPaused()) {
            // The EglFactory argument is not used; the EGL context comes from the record engine's
            // main event, or from its result callback when there is no main event.
            prepareEncodeContext(recordEngine
                    .getMainEvent() != null ? recordEngine.getMainEvent() : recordEngine.getResultCallback());
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "encode fence:" + isFenceUsable() + " enable fence:" + fenceEnabled + " has occurred error:" + fenceError);
            }
            postRecordTask(new Task("Encode-PrepareGLContext") {
                @Override
                public void execute() {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(TAG, "onPrepareGLContext async init trigger");
                    }
                    // Only the posted path records the async mode together with whether fences are
                    // usable.
                    recordStats.setRecordMode(true, isFenceUsable());
                    prepareEncodeContext(recordEngine
                            .getMainEvent() != null ? recordEngine.getMainEvent() : recordEngine.getResultCallback());
                }
            });
        }
    }

    /**
     * 设置硬编码相关Surface于其所在EGL,用于执行绘制操作
     */
    public final void prepareEncodeContext(EglFactory context) {
        reportLifecycle(recordStats.getRecordMode());
        // Needs the encoder surface that onStart stored; the window surface wraps it in the record
        // engine's EGL context, and making it current lets the setup below create GL objects
        // there.
        videoWindowSurface = new WindowSurface(context, surface, false);
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "[EGLLifecycle] do onPrepareGLContext, Surface mVideoWindowSurface create:" + videoWindowSurface);
        }
        videoWindowSurface.makeCurrent();
        pendingPrepare = true;
        if (texturePrograms == null) {
            texturePrograms = new Frame();
        } else {
            if (DebugLog2.isEnabled()) {
                DebugLog2.logWarn(TAG, "runPrepare mTexturePrograms is not null", true);
            }
        }
        // The programs are released and then initialised again even when they were just created,
        // so a reused instance never keeps stale GL objects.
        texturePrograms.release();
        texturePrograms.init();
        // Clears the in-flight count for the new session; the stats get the current limit as the
        // configured maximum.
        pendingCount.getAndSet(0);
        recordStats.setSettingMaxPendingCount(maxPendingCount);
        recordStats.markRecordStart();
        encodeMonitor.markRecordStart();
    }

    @Override
    public boolean makeCurrent() {
        // Returns false when not recording; from another thread it returns true without switching
        // contexts, because drawing happens later on the record thread.
        if (!recordActive) {
            return false;
        }
        if (!isRecordPaused()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "glMakeCurrent");
            }
            return true;
        }
        return videoWindowSurface.makeCurrent();
    }

    public final void updateTextureCache() {
        if (!pendingPrepare) {
            return;
        }
        pendingPrepare = false;
        if (textureCache != null) {
            textureCache.release();
            textureCache = null;
        }
        // Builds the watermark sprite from sourceConfig, releasing any earlier one first so only
        // one sprite holds GL resources.
        textureCache = WaterMarkSprite.create(sourceConfig);
    }

    /**
     * Always returns true. When frames are discarded, only a pending framebuffer is recycled; on
     * the record thread the frame is encoded at once; elsewhere it is queued with a fence, unless
     * pendingCount has reached maxPendingCount.
     */
    @Override
    public boolean onTextureOutput(Frame input, FrameContext context, int texture) {
        if (discardFrames) {
            if (hasPendingFrame) {
                hasPendingFrame = false;
                recycleFrameSafely(pendingFrame);
            }
            return true;
        }
        encodeMonitor.onPreviewFrame();
        final int width = context.width;
        final boolean usePending = hasPendingFrame;
        // The pending framebuffer's texture replaces the incoming texture, and its framebuffer
        // becomes the one to encode and then recycle.
        if (hasPendingFrame) {
            texture = pendingFrame.getTexture().getTextureId();
        }
        // The pending state is taken and cleared before encoding, so renderToFrameBuffer can fill
        // a new pending frame while this one is in flight.
        Framebuffer pending = pendingFrame;
        pendingFrame = null;
        hasPendingFrame = false;
        boolean paused = isRecordPaused();
        final Framebuffer frameBuffer = usePending ? pending : context.framebuffer;
        if (paused) {
            // runCounting is false here, so pendingCount is unchanged and, unless the frame is a
            // pending one, encodeFrame does not hand the framebuffer back.
            encodeFrame(1281L, texture, width, context.endTime, frameBuffer, usePending, false);
        } else {
            final long fence;
            // 1.pending数量超过上限时丢帧
            int pendingCount = this.pendingCount.get();
            // With the default limit of 3, a fourth frame that arrives while three are still
            // queued is dropped; only a pending framebuffer is recycled here, since this receiver
            // owns it.
            if (pendingCount >= maxPendingCount) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "skip record one frame, curr wait count:" + pendingCount);
                }
                if (usePending) {
                    recycleFrameSafely(frameBuffer);
                }
                recordStats.onDrop();
                encodeMonitor.onDropFrame();
                return true;
            }

            // 2.录制Fence相关
            if (isFenceUsable()) {
                // glFlush sends the fence command to the GPU so another context can wait on it; if
                // creating the fence fails, the EGL error is recorded and glFinish waits for all
                // rendering to complete.
                fence = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
                if (isValidFence(fence)) {
                    GLES20.glFlush();
                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(TAG, "create sync obj error:" + fence);
                    }
                    int result = (recordEngine.getMainEvent() != null
                            ? recordEngine.getMainEvent() : recordEngine.getResultCallback()).getEglResult();
                    recordStats.recordFenceError(fence, result);
                    GLES20.glFinish();
                }
            } else {
                // With fences unusable, glFinish blocks until the texture is fully rendered, so
                // the record thread can read it without waiting.
                fence = 1281L;
                GLES20.glFinish();
            }
            // 3.记录时间戳，通知录制线程进行录制
            final long endTime = context.endTime;
            // Incremented before the task is posted; encodeFrame decrements it in its finally
            // block, so dropped or rejected frames still lower the count.
            pendingCount = this.pendingCount.incrementAndGet();
            recordStats.updateMaxPendingCount(pendingCount);
            textureKey.setSize(frameBuffer.getWidth(), frameBuffer.getHeight());
            // The first time a framebuffer size appears, one extra framebuffer of that size is
            // created and handed to the pool for pending frames, or to textureRecycler otherwise.
            if (!createdTextures.contains(textureKey)) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "create new texture for record:" + textureKey);
                }
                createdTextures.add(new CameraSize(textureKey.width, textureKey.height));
                if (usePending) {
                    recycleFrameSafely(FboFactory.createFboWithTexture(frameBuffer.getWidth(), frameBuffer.getHeight()));
                } else {
                    textureRecycler.onFrame(FboFactory.createFboWithTexture(frameBuffer.getWidth(), frameBuffer.getHeight()));
                }
            }

            // ready is true only when the context's own framebuffer goes to the record task.
            context.ready = !usePending;
            // Copied into a final local because the texture parameter was reassigned above and the
            // anonymous task can capture only effectively final values.
            final int capturedTextureId = texture;
            postRecordTask(new Task("handleRecord") {
                @Override
                public void execute() {
                    encodeFrame(fence, capturedTextureId, width, endTime, frameBuffer, usePending, true);
                }
            });
        }
        return true;
    }

    @Override
    public void release() {
        // Off the record thread, the GL teardown is posted and this thread then blocks until the
        // record thread reaches the barrier task, so the pool is cleared only after that point.
        if (isRecordPaused()) {
            releaseGlContext();
        } else {
            postRecordTask(new Task("Encode-ReleaseGLContext") {
                @Override
                public void execute() {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "handleOnReleaseGLContext");
                    }
                    releaseGlContext();
                }
            });
            waitRecordThreadEnd();
        }
        releaseFrameResources();
    }

    public final void releaseFrameResources() {
        if (frameBufferPool != null) {
            // The pool is cleared and dropped, so recycleFrame releases any framebuffer that comes
            // back later instead of pooling it.
            frameBufferPool.clear();
            frameBufferPool = null;
        }
        hasPendingFrame = false;
        if (pendingFrame != null) {
            pendingFrame.release();
            pendingFrame = null;
        }
    }

    public final void releaseGlContext() {
        recordStats.markRecordEnd();
        encodeMonitor.markRecordEnd();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onReleaseGLContext:" + isSharedContext());
        }
        // With separate contexts, glFinish completes this context's GL work before programs, the
        // sprite and the surface are deleted.
        if (!isSharedContext()) {
            GLES20.glFinish();

        }
        texturePrograms.release();
        texturePrograms = null;

        if (textureCache != null) {
            textureCache.release();
            textureCache = null;
        }
        videoWindowSurface.release();
        videoWindowSurface = null;
        createdTextures.clear();
        // Called after the window surface is released; the record engine then makes its default
        // EGL surface current again, since the encoder surface is gone.
        textureRecycler.onStart();
        recordEngine.syncMakeDefaultEglCurrent();
    }

    /**
     * 归还录制用的帧缓冲,非同一上下文时插入Fence并交给录制引擎归还
     *
     * @param frame 待归还的帧缓冲
     */
    public final void recycleFrameSafely(final Framebuffer frame) {
        // A null frame is ignored. With a shared context the frame is recycled at once; otherwise
        // a fence is inserted here and the recycle runs on the record engine, which skips it if
        // the engine is not started.
        if (frame == null) {
            return;
        }
        if (isSharedContext()) {
            recycleFrame(frame);
        } else {
            insertFence(frame);
            recordEngine.enqueue(new Task("handleRecycleSelfCreateFbo") {
                @Override
                public void execute() {
                    // 只有录制引擎处于活动状态时才进行归还
                    if (recordEngine.isStarted()) {
                        recycleFrame(frame);
                    }
                }
            });
        }
    }

    public final void recycleFrame(Framebuffer frame) {
        FboCache pool = frameBufferPool;
        // The pool is used only while recording and while it exists; otherwise the framebuffer's
        // GL resources are released.
        if (recordActive && pool != null) {
            pool.recycle(frame);
        } else {
            frame.release();
        }
    }

    public final void insertFence(Framebuffer tag) {
        // Does nothing unless fences in a shared context are on; the sync handle is stored on the
        // texture so a later user of the texture can wait on it.
        if (!fenceInSharedContext) {
            return;
        }
        long sync = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        if (isValidFence(sync)) {
            tag.getTexture().getSync().setHandle(sync);
            GLES20.glFlush();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "create sync obj error:" + sync);
            }
            int result = (recordEngine.getMainEvent() != null
                    ? recordEngine.getMainEvent() : recordEngine.getResultCallback()).getEglResult();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "create fence failed, checkEglErrorResult:" + result);
            }
            // When no fence can be created, glFinish makes the texture fully rendered before it is
            // handed on.
            GLES20.glFinish();
        }
    }

    /**
     * Draws the texture into a w by h framebuffer from the pool with identity matrices; the next
     * onTextureOutput then encodes this framebuffer. It does nothing when not recording or when
     * there is no pool.
     */
    public void renderToFrameBuffer(Frame texturePrograms, int textureId, int w, int h) {
        if (!recordActive) {
            return;
        }
        int[] textures = new int[1];
        FboCache pool = frameBufferPool;
        if (pool == null) {
            return;
        }
        Framebuffer frame = pendingFrame = pool.obtain(w, h);
        textures[0] = textureId;
        texturePrograms.getAlphaParams().draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, textures, GLES20.GL_TEXTURE_2D,
                frame.getFboId(), EngineConstants.IDENTITY_MATRIX, EngineConstants.IDENTITY_MATRIX);

        hasPendingFrame = true;
    }


    //****************************** 同步、临时画面、异步录制******************************

    public void setFenceEnabled(boolean enable) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "set enable use fence:" + enable);
        }
        this.fenceEnabled = enable;
    }

    public void setMaxPendingCount(long max) {
        this.maxPendingCount = max;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "max pending record count:" + maxPendingCount);
        }
    }

    public void setFenceInSharedContext(boolean fenceInSharedContext) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "setEnableUseFenceInSharedContext:" + fenceInSharedContext);
        }
        this.fenceInSharedContext = fenceInSharedContext;
    }

    public void setAsyncEnabled(boolean enable) {
        this.asyncEnabled = enable;
    }

    /**
     * Mapped time of the last frame sent to the encoder, in the same nanosecond units as
     * frameInterval; the throttle in encodeFrame compares against it.
     */
    public float lastPresentTime;
    /**
     * 每帧间隔(ns)
     */
    public float frameInterval;

    /**
     * Whenever it returns early, the finally block still deletes an unused fence, lowers
     * pendingCount for posted frames and hands back the framebuffer.
     */
    public final void encodeFrame(final long fence, final int textureId, final int width, final long time,
                                  final Framebuffer frame, final boolean usePending, final boolean runCounting) {
        boolean isWaitResultSuccess = false;
        try {
            // 1.录制状态保护
            if (!recordActive) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "handle record extra surface invalid, ignore this frame");
                }
                return;
            }
            if (discardFrames) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "discard frame, ignore this frame");
                }
                return;
            }
            // 2.录制时间戳有效保护
            if (time < 0) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "invalid surface texture timestamp");
                }
                return;
            }
            // 3.时间戳映射, MediaCodec的pts是usec
            if (firstTimestamp < 0) {
                firstTimestamp = time;
            }
            long mapTime = (time - firstTimestamp);
            // base:相机的首帧时间戳
            long timestamp = time - firstTimestamp;
            // base:重映射的的首帧时间戳
            if (timeRemapper != null) {
                if (!timeRemapper.accept(timestamp)) {
                    return;
                }
                mapTime = timeRemapper.map(timestamp);
            } else {
                mapTime = (long) (mapTime / playbackSpeed);
            }
            // base seek后的首帧时间戳
            if (mapTime < timeOffset) {
                return;
            }
            //  最终录制时间戳
            mapTime = mapTime - timeOffset;
            timestamp = timestamp - timeOffset;
            // At 30 fps (interval about 33.3 ms) and speed 2, camera frames 33.3 ms apart map 16.7
            // ms apart, so about every other frame is skipped and only the progress is updated,
            // with -1 as its first argument.
            if (playbackSpeed > 1.01f || timeRemapper != null) {
                if ((mapTime - lastPresentTime) < frameInterval) {
                    recorder.updateVideoProgress(-1, timestamp / 1000);
                    return;
                }
            }
            lastPresentTime = mapTime;
            // 4.等待生产者的Fence信号
            final long start = TimeUtil.now();
            // In a shared-context setup glWaitSync makes the GPU wait and is treated as signaled;
            // otherwise this thread blocks until the fence is signaled. The fence is then deleted
            // and flagged as handled.
            if (isValidFence(fence)) {
                int waitResult;
                if (fenceInSharedContext) {
                    // 用GPU等GPU
                    GLES30.glWaitSync(fence, 0, GLES30.GL_TIMEOUT_IGNORED);
                    waitResult = GLES30.GL_ALREADY_SIGNALED;
                } else {
                    waitResult = GLES30.glClientWaitSync(fence, 0, GLES30.GL_TIMEOUT_IGNORED);
                }
                GLES30.glDeleteSync(fence);
                isWaitResultSuccess = true;
                // An unsatisfied wait sets fenceError, which turns off fences for every later
                // frame through isFenceUsable.
                if (!isSyncSatisfied(waitResult)) {
                    markFenceError();
                    int result = (recordEngine.getMainEvent() != null ? recordEngine.getMainEvent() : recordEngine.getResultCallback()).getEglResult();
                    recordStats.recordWaitClientError(waitResult, result);
                }
            }
            // 5.进行绘制
            final long drawStart = TimeUtil.now();
            if (texturePrograms == null) {
                CameraLog.logInfo(TAG, "return encode draw real");
                return;
            }
            DetectParams data = texturePrograms.getParams();
            DetectParams dataSource = texturePrograms.getAlphaParams();
            drawFrame(dataSource, flipVertical, textureId, inputTexture.width, inputTexture.height, rotation, width);
            // The watermark is drawn only when needsUpdate is true, and it is built on first use
            // after each prepare.
            if (needsUpdate) {
                updateTextureCache();
                if (textureCache != null) {
                    textureCache.draw(data, inputTexture);
                }
            }
            // 6.设置录制PTS
            videoWindowSurface.setPresentationTime(mapTime);
            recorder.updateVideoProgress(mapTime / 1000, timestamp / 1000);
            videoWindowSurface.swapBuffers();

            // waitEnd is the total time in milliseconds since the fence wait began, and blockTime
            // is the part spent waiting on the fence.
            long waitEnd = TimeUtil.toMillis(TimeUtil.now() - start);
            long blockTime = TimeUtil.toMillis(drawStart - start);
            recordStats.recordDraw(waitEnd, blockTime);
            encodeMonitor.onRecordFrame();
        } finally {
            if (!isWaitResultSuccess && isValidFence(fence)) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "handleRecord fence obj has not recycle, do recycle");
                }
                GLES30.glDeleteSync(fence);
            }
            // Only posted frames raised pendingCount, so only they lower it here.
            if (runCounting) {
                pendingCount.decrementAndGet();
            }
            // Pending framebuffers go back through recycleFrameSafely; a posted context
            // framebuffer gets a fence and returns to textureRecycler; an inline non-pending
            // framebuffer stays with the caller.
            if (usePending) {
                recycleFrameSafely(frame);
            } else if (runCounting) {
                insertFence(frame);
                textureRecycler.onFrame(frame);
            }
        }
    }

    /**
     * Fence启用且未出错时才使用
     */
    public final boolean isFenceUsable() {
        // Once a fence wait has failed, fences stay off even while fenceEnabled is still true.
        return fenceEnabled && !fenceError;
    }

    public final boolean isSharedContext() {
        // Compares engine identity: shared means frames are recorded on the same render engine
        // that produces them.
        return recordEngine == engineContext.getRenderEngine();
    }

    /**
     * Resets the two-party barrier and posts a task that waits on it, so this thread blocks until
     * the record thread reaches that task; if the engine refuses the task, it returns without
     * waiting.
     */
    public final void waitRecordThreadEnd() {
        recordEndBarrier.reset();

        final long start = TimeUtil.now();
        boolean hasStart = tryPostRecordTask(new Task("waitRecordThreadEnd") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "wait record thread end success");
                }
                try {
                    recordEndBarrier.await();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        if (!hasStart) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "record thread is exit! wait ignore");
            }
            return;
        }
        try {
            recordEndBarrier.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (CameraLog.isEnabled()) {
            long diff = TimeUtil.now() - start;
            CameraLog.logInfo(TAG, "wait record end cost:" + TimeUtil.toMillis(diff));
        }
    }

    public final void markFenceError() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "use fence error");
        }
        this.fenceError = true;
    }

    /**
     * Zero and the two GL error enums count as invalid; any other value is treated as a sync
     * handle.
     */
    public static boolean isValidFence(long fence) {
        return fence != 0 && fence != GLES20.GL_INVALID_ENUM
                && fence != GLES20.GL_INVALID_VALUE;
    }

    public static boolean isSyncSatisfied(long result) {
        return result == GLES30.GL_CONDITION_SATISFIED || result == GLES30.GL_ALREADY_SIGNALED;
    }

    public final void postRecordTask(Task task) {
        recordEngine.enqueue(task);
    }

    public final boolean tryPostRecordTask(Task task) {
        return recordEngine.accept(task);
    }

    /**
     * Without viewRect and viewSize, the viewport covers the whole input. Offsets are fractions of
     * the view size, and with rotation 0 the vertical offset uses 1 - bottom.
     */
    public final void setViewport(int inputWidth, int inputHeight, int targetRotation) {
        if (viewRect == null || viewSize == null) {
            GLES20.glViewport(/* x */ 0, /* y */ 0, inputWidth, inputHeight);
            return;
        }
        float offsetX = viewRect.left;
        float offsetY = viewRect.top;
        if (targetRotation == 0) {
            offsetY = 1f - viewRect.bottom;
        }
        final int viewWidth = viewSize.width;
        final int viewHeight = viewSize.height;
        int x = Math.round(-offsetX * viewWidth);
        int y = Math.round(-offsetY * viewHeight);
        // 偏移后画面未覆盖输入区域时向内修正
        if (x != 0 && viewWidth + x < inputWidth) {
            x += inputWidth - viewWidth - x;
        }
        if (y != 0 && viewHeight + y < inputHeight) {
            y += inputHeight - viewHeight - y;
        }

        // The viewport is never smaller than the input in either dimension.
        GLES20.glViewport(x, y, Math.max(viewWidth, inputWidth),
                Math.max(viewHeight, inputHeight));
        // Logged once per receiver instance, not on every frame.
        if (!this.viewportLogged && CameraLog.isEnabled()) {
            this.viewportLogged = true;
            CameraLog.logVerbose(TAG, "setRecordViewPort " + x + " " + y + " " + viewWidth + " " + viewHeight + " " + inputWidth + " " + inputHeight + " " + targetRotation);
        }
    }


    public final void drawFrame(final DetectParams senseParams, final boolean flipHorizontal, final int textureId,
                                int textureWidth, int textureHeight, int surfaceRotation, int rotation) {
        final float[] transformMatrix;
        // Adding 360 before the modulo keeps the angle non-negative for differences down to -360;
        // for example, 90 - 270 gives 180, which selects matrix index 2.
        rotation = (surfaceRotation - rotation + 360) % 360;

        setViewport(textureWidth, textureHeight, rotation);
        float[] texCoordData = flipHorizontal ? EngineConstants.MIRROR_MATRIX : EngineConstants.IDENTITY_MATRIX;
        transformMatrix = EngineConstants.ROTATION_MATRICES[rotation / 90];
        senseParams.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, new int[]{textureId}, GLES20.GL_TEXTURE_2D,
                0, texCoordData, transformMatrix);
    }

    /**
     * Subtracted from the mapped time in encodeFrame; frames mapped earlier than this are not
     * encoded.
     */
    public long timeOffset = 0;
    public long firstTimestamp = -1;
    public boolean needsUpdate = false;
    public float playbackSpeed = 1f;
    public volatile boolean fenceError = false;

    public volatile boolean asyncEnabled = true;
    public TimestampMapper timeRemapper;
    /**
     * Set by renderToFrameBuffer and cleared by onTextureOutput or releaseFrameResources; it tells
     * onTextureOutput to use pendingFrame in place of its input.
     */
    public volatile boolean hasPendingFrame = false;
    public volatile boolean fenceEnabled = true;
    public volatile boolean fenceInSharedContext;
    public AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * The limit on posted frames waiting on the record thread; onTextureOutput drops frames once
     * pendingCount reaches it.
     */
    public volatile long maxPendingCount = 3;
    public volatile boolean recordActive;
    /**
     * Two parties: the thread calling waitRecordThreadEnd and the task it posts to the record
     * engine.
     */
    public final CyclicBarrier recordEndBarrier = new CyclicBarrier(2);
    public boolean viewportLogged = false;
    public WindowSurface videoWindowSurface;
    /**
     * While true, onTextureOutput only recycles a pending frame, and encodeFrame ignores frames
     * that are already queued.
     */
    public volatile boolean discardFrames = false;

}
