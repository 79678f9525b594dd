/*
 * Runs a chain of render stages over one frame, ping-ponging between the caller's framebuffer and
 * one scratch framebuffer of the same size taken from an FboCache, and returns whichever holds the
 * last result. setStages stores the stage array, and render filters it to enabled stages through
 * updateActiveStages only when the dirty flag is set. Listeners are added and removed under lock
 * in a master list, then copied into activeListeners before each notification, so callbacks run
 * without holding the lock. Each stage is wrapped with timing, optional slow-call logging and dump
 * hooks keyed by managerKey.
 */
package render.consumer;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import app.camera.util2.CameraLog;
import app.camera.util2.MethodTimeUtils;
import app.dump.MediaDumpControl;
import app.render.hook.RenderKeys;
import render.engine.Frame;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import app.gl.pool.cache.FboCache;
import render.util.Clock;

import java.util.ArrayList;
import java.util.List;

public class RendererManager {
    public RenderStage[] stages;
    /**
     * Starts true so the first render builds activeStages; after that the list is rebuilt only
     * when setStages receives a different array, so a stage whose isEnabled result changes is not
     * re-filtered before then.
     */
    public boolean dirty = true;
    public final List<RenderStage> activeStages = new ArrayList<>();
    //listener
    public boolean listenersDirty = true;
    public final List<RenderListener> listeners = new ArrayList<>();
    public final List<RenderListener> activeListeners = new ArrayList<>();
    public final Object lock = new Object();
    public Frame context;
    public int managerKey;

    public RendererManager(int managerKey) {
        this.managerKey = managerKey;
    }

    public void setContext(Frame context) {
        this.context = context;
    }

    /**
     * The returned framebuffer may be the caller's input, for example when no stage is active.
     * With two stages that both draw into the output (A in, B scratch), the first swap gives in=B
     * and out=A, the second gives in=A and out=B, so A is returned and B is recycled.
     */
    public Framebuffer render(FrameContext frameContext, Framebuffer input, final FboCache fboCache) {
        updateActiveStages();
        Framebuffer inputFBO = input;
        Framebuffer outputFBO = fboCache.obtain(inputFBO.getWidth(), inputFBO.getHeight());
        Framebuffer resultFBO;
        frameContext.timing.startProcess("renderer_texture_total");
        final int size = activeStages.size();
        for (int i = 0; i < size; i++) {
            final RenderStage stage = activeStages.get(i);
            // The index passed to listeners is the position in activeStages, not in the stages
            // array.
            notifyStageStart(i, stage, inputFBO.getTexture().getTextureId(), inputFBO.getWidth(), inputFBO.getHeight());
            frameContext.timing.startProcess(stage.getName());
            long costTime = 0;
            if (MethodTimeUtils.isEnabled()) {
                costTime = Clock.now();
            }

            // When the dump cache reports this frame's start time, the stage's input framebuffer
            // is recorded under the stage index prefixed to its log tag.
            if (MediaDumpControl.getInstance().getCache(managerKey).isCancelled(frameContext.startTime)) {
                MediaDumpControl.getInstance().getCache(managerKey)
                        .onDetect(frameContext.startTime, RenderKeys.inputSrcKey, i + stage.getLogTag(), inputFBO);
            }
            int resultTextureId = stage.process(inputFBO.getFboId(),
                    outputFBO.getFboId(),
                    inputFBO.getTexture().getTextureId(),
                    outputFBO.getTexture().getTextureId(),
                    inputFBO.getWidth(),
                    inputFBO.getHeight());

            if (MediaDumpControl.getInstance().getCache(managerKey).isCancelled(frameContext.startTime)) {
                MediaDumpControl.getInstance().getCache(managerKey)
                        .onOutput(frameContext.startTime, RenderKeys.outputKey, i + stage.getLogTag(),
                                resultTextureId, inputFBO.getWidth(), inputFBO.getHeight());
            }

            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(stage, "render", costTime);
            }

            // A stage that drew into the output returns the output texture id, so the roles swap
            // for the next stage. Returning the input id means a pass-through and leaves both
            // buffers as they are. Any other id is logged, and the buffers still stay unchanged.
            if (resultTextureId == outputFBO.getTexture().getTextureId()) {
                Framebuffer temp = outputFBO;
                outputFBO = inputFBO;
                inputFBO = temp;
            } else if (resultTextureId != inputFBO.getTexture().getTextureId()) {
                CameraLog.logInfo("RendererManager", "invalid result texture");
            }//else 输入，输出不变
            // endProcess may return null, in which case no stage time is logged.
            Long treeStageTotalTime = frameContext.timing.endProcess(stage.getName());
            if (treeStageTotalTime != null) {
                OnlineLogHelper.logStageTime(stage.getName(), treeStageTotalTime, 2);
            }
        }
        resultFBO = inputFBO;
        notifyRenderFinished(resultFBO.getTexture().getTextureId(), resultFBO.getWidth(), resultFBO.getHeight());
        frameContext.timing.endProcess("renderer_texture_total");
        // After an odd number of swaps the buffer recycled here is the caller's original input, so
        // the caller must not reuse it after render returns.
        fboCache.recycle(outputFBO);
        return inputFBO;
    }


    public void addListener(@NonNull RenderListener listener) {
        synchronized (lock) {
            listenersDirty = true;
            listeners.add(listener);
        }
    }

    /**
     * A null or empty argument is ignored and the previous stages stay. Elements are compared by
     * reference, so passing the same stages in the same order leaves dirty untouched.
     */
    public void setStages(@NonNull RenderStage... stages) {
        if (stages == null || stages.length == 0) {
            return;
        }
        if (this.stages == null || this.stages.length != stages.length) {
            dirty = true;
        } else {
            for (int i = 0; i < this.stages.length; i++) {
                if (this.stages[i] != stages[i]) {
                    dirty = true;
                    break;
                }
            }
        }
        this.stages = stages;
    }

    public final void updateActiveStages() {
        if (dirty) {
            activeStages.clear();
            if (stages != null) {
                for (int i = 0; i < stages.length; i++) {
                    if (stages[i].isEnabled()) {
                        activeStages.add(stages[i]);
                    }
                }
            }
            dirty = false;
        }
    }

    public void removeListener(@NonNull RenderListener listener) {
        synchronized (lock) {
            listenersDirty = true;
            listeners.remove(listener);
        }
    }

    public final void syncListeners() {
        if (listenersDirty) {
            synchronized (lock) {
                activeListeners.clear();
                activeListeners.addAll(listeners);
                listenersDirty = false;
            }
        }
    }

    public final void notifyRenderFinished(int texture, int outWidth, int outHeight) {
        syncListeners();
        int size = activeListeners.size();
        for (int i = 0; i < size; i++) {
            activeListeners.get(i).onRenderFinished(context, texture, outWidth, outHeight);
        }
    }

    public final void notifyStageStart(int index, RenderStage stage, int inTexture, int width, int height) {
        syncListeners();
        int size = activeListeners.size();
        for (int i = 0; i < size; i++) {
            activeListeners.get(i).onStageStart(context, index, stage, inTexture, width, height);
        }
    }

    public void release() {

    }

    public interface RenderStage {
        /**
         * Must return either outTexture or inTexture; render uses that id to decide which buffer
         * holds the result.
         */
        int process(int inputFB, int outputFB,
                    int inTexture, int outTexture,
                    int width, int height);

        String getName();

        /**
         * 可能在OpenGL线程中执行
         */
        @AnyThread
        boolean isEnabled();

        String getLogTag();
    }

    public interface RenderListener {
        void onRenderFinished(Frame context, int finalTextureId, int width, int height);

        void onStageStart(Frame context, int index, RenderStage stage, int inTexture, int width, int height);
    }
}
