/*
 * Base render stage that runs a fixed pool of frame sessions through a produce cycle:
 * handleFrameAvailable checks stage, producer and engine state, applies the frame-rate limit,
 * blocks to take a free session, lets the subclass fill it in prepareFrameData and delivers it.
 * Consumers hand sessions back through release(FrameSession), which refills the bounded queue, so
 * at most capacity frames are in flight. init must run before frames arrive, since it creates the
 * queue, the sessions and the framebuffer pool; release() tears them down again. Subclasses supply
 * the per-frame state object and the capture, orientation and geometry setters.
 */
package render.engine.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.AnyThread;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.dump.MediaDumpControl;
import app.gl.pool.cache.FboSizeCacheWrap;
import app.gl.pool.cache.FboTextureCache;
import app.detect.core.FrameState;
import app.render.frame.FrameSession;
import app.runtime.task.Task;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;
import render.engine.listener.TaskListener;
import render.util.FrameRateLimiter;
import render.util.TimeUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class FrameRenderer<FrameInfoManager extends FrameRenderer.FrameInfo2> extends EngineAdapter {

    public final FrameRateLimiter frameLimiter;
    /**
     * Every session ever created, kept so release() can free their framebuffers even while some
     * are out with consumers.
     */
    public final List<FrameSession> pendingFrames;
    public final int queueId;
    /**
     * Free sessions; stays null until init, and take blocks while all sessions are in use.
     */
    public ArrayBlockingQueue<FrameSession> stageDataContainer;
    public boolean renderEnabled;
    public FboSizeCacheWrap bufferPool;
    /**
     * Number of sessions created by init; ArrayBlockingQueue rejects a capacity below 1.
     */
    public final int capacity;
    /**
     * Must be set through setProducer before frames arrive, since handleFrameAvailable calls it
     * without a null check.
     */
    public FrameState producer;
    /**
     * Set when a frame arrives while the producer reports itself available; flushPendingFrame
     * later renders it once.
     */
    public boolean pendingFrame;
    public FrameInfoManager frameInfo;
    /**
     * Only stored here; nothing in this class reads it.
     */
    public boolean sharedContextEnabled;

    public FrameRenderer(TaskListener engineControl, int produceMaxCount, FrameInfoManager frameInfo, int queueId) {
        super(engineControl);
        this.renderEnabled = true;
        this.frameLimiter = new FrameRateLimiter(-1);
        this.pendingFrames = new LinkedList<>();
        this.queueId = queueId;
        this.capacity = produceMaxCount;
        this.frameInfo = frameInfo;
    }

    @Override
    public void init() {
        pendingFrame = false;
        // Each session goes both into the free queue and into pendingFrames, so release() can
        // reach it whether or not it is currently free.
        stageDataContainer = new ArrayBlockingQueue<>(capacity);
        try {
            for (int i = 0; i < capacity; i++) {
                FrameSession frameSession = new FrameSession();
                stageDataContainer.put(frameSession);
                pendingFrames.add(frameSession);
            }
        } catch (InterruptedException e) {
            if (DebugLog2.isEnabled()) {
                DebugLog2.logErrorWithCause(getTag(), "init produce queue failed", e);
            }
        }

        // Created after the sessions, so init has run by the time prepareFrameData obtains its
        // first buffer.
        this.bufferPool = new FboSizeCacheWrap(new FboTextureCache());
    }

    @Override
    public void release() {
        // Resets the subclass state first, then frees each session's framebuffer, empties both
        // collections and drops the pool; init has to run again before frames can be produced.
        this.frameInfo.reset();
        for (FrameSession fs : pendingFrames) {
            if (fs.renderer != null) {
                fs.renderer.release();
                fs.renderer = null;
            }
        }

        pendingFrames.clear();

        if (stageDataContainer != null) {
            stageDataContainer.clear();
        }

        if (bufferPool != null) {
            bufferPool.clear();
            bufferPool = null;
        }

    }


    public final void resetLimiter() {
        // Records a processed frame with the limiter; called only for non-capture frames that pass
        // the limit.
        frameLimiter.recordFrame();
    }

    /**
     * The taken frame is announced to the flow listeners before it is drawn.
     */
    public void onFrameTaken(FrameSession frameSession) {
        for (Lifecycle2 l : getListeners()) {
            if (l instanceof FlowListener) {
                ((FlowListener) l).onFrame(frameSession);
            }
        }
    }

    /** A stage listener that also hears of each frame taken for drawing. */
    public interface FlowListener extends Lifecycle2 {
        void onFrame(FrameSession session);
    }

    public abstract void drawFrame(final RenderContract.DrawListener bitmapListener, final RenderContract.DrawListener textureListener, final int processOrientation, final CameraSize size, final boolean isMirrorReversed);

    public FboSizeCacheWrap getBufferPool() {
        return bufferPool;
    }

    public abstract boolean updateTexture();

    public abstract void renderFrame();

    public void flushPendingFrame() {
        // The flag is cleared before renderFrame runs, so one deferred frame is rendered at most
        // once.
        if (pendingFrame) {
            pendingFrame = false;
            renderFrame();
        }
    }

    public void handleFrameAvailable() {
        long now = TimeUtil.now();
        // Each rejection path below ends the frame with finishFrame and no session, except the
        // render-disabled path, which returns silently.
        if (!stateName.equals("STATE_PREPARE_FINISH") || stopping) {
            finishFrame(-1, null, "handleFrameAvailable return .state:" + stateName);
            return;
        }

        if (!"STATE_PREPARE_FINISH".equals(this.producer.getDescription())) {
            finishFrame(-1, null, "handleFrameAvailable return ,producer state:" + this.producer.getDescription());
            return;
        }

        if (!taskListener.isReady()) {
            finishFrame(-1, null, "handleFrameAvailable return,engine state :" + taskListener.getStateName());
            return;
        }

        // The frame is deferred rather than dropped: the flag is set for flushPendingFrame and
        // this round ends.
        if (this.producer.isAvailable()) {
            pendingFrame = true;
            finishFrame(-1, null, null);
            return;
        }

        if (!isRenderEnabled()) {
            return;
        }

        // Must run before the limiter check, because a capture frame is never skipped by the rate
        // limit.
        boolean isCapturing = updateTexture();

        if (!isCapturing) {
            if (shouldSkipFrame()) {
                finishFrame(-1, null, "skip one frame");
                return;
            }
            resetLimiter();
        } else {
            // Capture frames only record a timestamp and leave the limiter unchanged.
            StatisticsHolder.getReporter().getEglReporter().getTimestampFor("wait_capture", 3);
        }
        FrameSession stageData;
        try {
            OnlineLogHelper.f(Task.takeQueueLabel, 1);
            // Blocks until a consumer returns a session through release(FrameSession) when all
            // capacity sessions are in use.
            stageData = stageDataContainer.take();
            OnlineLogHelper.e(Task.frameAvailableLabel, 1);
            // Returns the previous buffer to the pool unless the session is locked. Then null it
            // so prepareFrameData sets a fresh one.
            if (!stageData.locked) {
                bufferPool.recycle(stageData.renderer);
            }
            stageData.renderer = null;
            stageData.reset();

            // The take_queue interval starts at the entry time taken at the top and ends after
            // take, so it measures how long the frame waited for a free session.
            stageData.collector.startProcessAt("take_queue", now);
            stageData.collector.endProcess("take_queue");

            stageData.collector.startProcess("primary_total");
            stageData.collector.startProcessAt("one_frame_handle", now);

            if (isCapturing) {
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor("take_frame_data", 4);
            }
        } catch (InterruptedException e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException(getTag(), e);
            }

            finishFrame(-1, null, e.getMessage());
            return;
        }

        // Listeners see the session after reset and before the subclass fills it.
        onFrameTaken(stageData);

        prepareFrameData(stageData);

        Framebuffer renderFbo = stageData.renderer;
        // A framebuffer counts as valid only with positive width and texture id, so a null buffer
        // or a 0-wide one ends the frame without delivery.
        boolean frameBufferInfoValid = renderFbo != null && renderFbo.getWidth() > 0
                && renderFbo.getTextureId() > 0;
        if (!frameBufferInfoValid) {
            CameraLog.logVerbose(getTag(), "draw error!drawingFbo width or height equal zero! drawingFbo is null!!");
            finishFrame(-1, stageData, null);
            return;
        }

        // The stage state is checked again because it can change while take blocks and the frame
        // is prepared.
        if (!stateName.equals("STATE_PREPARE_FINISH") || stopping) {
            finishFrame(-1, stageData, "frame available but surfaceEngine not prepared");
            return;
        }

        // Delivered on output index 0; the session returns to the free queue only when a consumer
        // calls release(FrameSession).
        deliverFrame(0, stageData);
    }

    public final boolean isRenderEnabled() {
        return renderEnabled;
    }

    public final boolean shouldSkipFrame() {
        return frameLimiter.shouldProcessFrame();
    }

    public abstract void prepareFrameData(FrameSession stageData);

    @AnyThread
    public void release(FrameSession data) {
        try {
            stageDataContainer.put(data);
            // Reports the release to the dump cache of this renderer's queue id, keyed by the
            // session's endTime frame number.
            MediaDumpControl.getInstance().getCache(queueId).onRelease(data.frameInfo.endTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CameraLog.logInfo(getTag(), "return fbo into produce queue failed");
        } catch (NullPointerException e) {
            e.printStackTrace();
            CameraLog.logInfo(getTag(), "return fbo into produce queue failed ,stageDataContainer is null");
        }
    }

    public abstract void setActivityOrientation(int activityOrientation);

    public abstract boolean setDeviceOrientation(final int deviceOrientation);

    public void setDisableAutoMirrorWhenCapturing(boolean disableAutoMirrorWhenCapturing) {
    }

    public abstract void setDrawScene(final ImageState scene);

    public abstract void setCaptureEnabled(boolean isStopPreviewing);

    public void setRenderEnabled(boolean enabled) {
        // Read at each frame in handleFrameAvailable; while false, frames are dropped without a
        // finishFrame call.
        this.renderEnabled = enabled;
    }

    /** Whether the pipeline runs this renderer on a context shared with the other GL threads. */
    public void setSharedContextEnabled(boolean enabled) {
        this.sharedContextEnabled = enabled;
    }

    public void setPreviewSize(final PreviewSize previewSize, final PictureSize pictureSize, final float zoom) {
    }

    public abstract void setPreviewTextureSize(final int width, final int height);

    public void setProducer(FrameState state) {
        this.producer = state;
    }

    public void setRenderMaxFps(int renderMaxFps) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "setRenderMaxFps:" + renderMaxFps);
        }
        // Changes the rate limit that handleFrameAvailable applies to non-capture frames.
        frameLimiter.setFps(renderMaxFps);
    }

    public void setStreamDataId(final long streamDataId) {
        // Posted so the id changes on the task thread between frames; CameraRenderer copies it
        // into each session's startTime.
        postTask(new Task("setStreamDataId") {
            @Override
            public void execute() {
                frameInfo.streamDataId = streamDataId;
            }
        });
    }

    public abstract void setValidRect(RectF cropRegion, Rect viewport, AspectRatioOption listener);

    /**
     * Base for the per-renderer state: the stream id and running frame counter shared by all
     * frames, plus a reset called from release().
     */
    public abstract static class FrameInfo2 {
        public long streamDataId;
        public long frameCount;

        public abstract void reset();
    }
}
