/*
 * Routes each camera frame through the render pipeline and hands the rendered texture to the
 * registered output receivers. onDispatchDraw runs the chain in order. The ResultForwarder comes
 * first, and its listener runs processTexture, which stores texture-processor outputs in the
 * frame's ResultExtras. renderListener comes second: it checks the stream id, fills the shared
 * frameData for metadata listeners, feeds the stored extras to processor nodes, renders through
 * engineProxy, and notifies frameListeners. onTextureOutput then passes the final texture to every
 * output receiver. Receivers are added and removed on the engine's render thread when it can
 * accept tasks, and under lock otherwise. onEnginePrepareAfter and onEngineStopBefore prepare and
 * release the receivers and create and clear frameData.
 */
package render.consumer;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import app.camera.capture.ResultForwarder;
import graph.nodes.NodeServer;
import graph.nodes.PipelineProcessor;
import graph.nodes.ProcessorNode;
import media.camera.listener.IntPairListener;
import media.camera.listener.MetadataListener;
import media.camera.listener.ModelEventListener;
import media.camera.listener.ModelListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.CameraLog;
import app.camera.util2.ComponentRegistry;
import app.camera.util2.MethodTimeUtils;
import app.camera.util2.TraceLog;
import app.runtime.task.Task;
import app.dump.MediaDumpControl;
import app.render.hook.RenderKeys;
import app.detect.DetectConfig;
import render.engine.Frame;
import render.engine.RenderStage.Lifecycle2;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.FrameState;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.ImageState;
import app.detect.core.MultiDetector.ResultExtras;
import render.engine.listener.TaskListener;
import render.engine.output.OutputReceiver;
import app.camera.diagnostics.StatisticsHolder;
import app.gl.config.EglFactory;
import app.gl.pool.cache.FboCache;
import render.util.Clock;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * 将每帧数据分发给管线节点与 OutputReceiver
 */
public class ConsumerDispatcher implements TextureOutputListener, FrameDispatcher {
    private static final String TAG = "ConsumerDispatcher";
    // dispatcher 可以增加多个，可以遍历逐个调用
    public final List<FrameListener> frameListeners = new ArrayList<>();
    /**
     * Changed only by handleAddOutputReceiver and handleRemoveOutputReceiver, or under lock by
     * addOutputReceiver and removeOutputReceiver when the render thread cannot take the task.
     */
    public final List<OutputReceiver> outputReceivers;
    /**
     * Held while onEnginePrepareAfter and onEngineStopBefore walk outputReceivers, for all of
     * addOutputReceiver, and for the fallback removal in removeOutputReceiver; onTextureOutput
     * reads the list without it.
     */
    public final Object lock = new Object();
    /**
     * Its host is set to the pipeline in setPipeline, and notifyTextureFrame looks up
     * ModelEventListener components through it.
     */
    public final ComponentRegistry typeRegistry = new ComponentRegistry();
    /**
     * 持有的渲染相关能力 RendererManager
     */
    public RendererManager engineProxy;
    /**
     * Nothing here sets it; it only decides whether the receiver release in onEngineStopBefore is
     * timed.
     */
    public boolean traceEnabled;
    /**
     * A single reused object that is overwritten on each frame; null before onEnginePrepareAfter
     * and after onEngineStopBefore, and while null the metadata callback is skipped.
     */
    public FrameState frameData;
    /**
     * Second element of chain, so it runs after the ResultForwarder has had its chance to fill the
     * frame's result extras.
     */
    public FrameDispatcher renderListener = new FrameDispatcher() {

        // The order matters: metadata listeners get the framebuffer texture before renderTexture
        // replaces context.framebuffer, processor nodes run before rendering, and frame listeners
        // see the frame last.
        @Override
        public void onDispatchDraw(FrameContext context, FboCache consumer) {
            // The whole frame is dropped unless streamId is positive and equals the frame's stream id
            // (its start time).
            if (!isValidStreamId(context.startTime)) {
                CameraLog.logVerbose(TAG, "outputTexture stream data is invalid stream");
                return;
            }
            if (TraceLog.isTraceEnabled()) {
                TraceLog.trace(TAG, "drawTexture start");
            }
            // The start and end calls must use the same key and level (2) to pair up as one traced
            // span.
            OnlineLogHelper.startTrace("texture_callback", 2);
            dispatchTextureCallback(context);
            OnlineLogHelper.endTrace("texture_callback", 2);
            if (TraceLog.isTraceEnabled()) {
                TraceLog.trace(TAG, "drawTexture onDispatchDetectedData");
            }
            // Stores the frame's detection config in this dispatcher's dump cache, keyed by the
            // frame's start time.
            MediaDumpControl.getInstance().getCache(dispatchId).onData(context.startTime, RenderKeys.detectDataKey, context.config);
            dispatchProcessors(context);
            if (TraceLog.isTraceEnabled()) {
                TraceLog.trace(TAG, "drawTexture rendererExecute");
            }
            OnlineLogHelper.startTrace(Task.rendererLabel, 2);
            renderTexture(context, consumer);
            OnlineLogHelper.endTrace(Task.rendererLabel, 2);
            dispatchData(context);
            // Listeners receive context.rendering as their boolean argument, in the order they
            // were added.
            for (int i = 0, size = frameListeners.size(); i < size; i++) {
                frameListeners.get(i).onFrameReady(context.config, context.rendering);
            }
            if (TraceLog.isTraceEnabled()) {
                TraceLog.trace(TAG, "drawTexture complete");
            }
        }

        // Does nothing without a pipeline or after releaseFrameData; otherwise it copies the
        // frame's fields and buffers into the one shared frameData and hands that same object to
        // every MetadataListener observer.
        public final void dispatchTextureCallback(FrameContext context) {
            if (pipeline != null) {
                if (frameData == null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(TAG, "onDispatchTexture mEffectFrameData is null.");
                    }
                    return;
                }
                frameData.ready = context.rendering;
                frameData.timestamp = context.startTime;
                frameData.width = context.width;
                frameData.height = context.height;
                // Read here, before renderTexture runs, so listeners see the texture id of the
                // incoming framebuffer.
                frameData.texture = context.framebuffer.getTextureId();
                frameData.orientation = context.width;
                frameData.flipped = context.paused;
                frameData.params.copyFrom(context.params);
                frameData.buffer.copyFrom(context.buffer);
                frameData.info.copyFrom(context.bufferInfo);
                context.timing.startProcess("render_texture_callback");
                ArrayList<CameraFeature> observers = pipeline.getObserverList();
                for (int i = 0; i < observers.size(); i++) {
                    if (observers.get(i) instanceof MetadataListener) {
                        long id = 0;
                        // The start time is read only when method timing is on, and logIfSlow runs
                        // under the same check, so the 0 default is never measured against.
                        if (MethodTimeUtils.isEnabled()) {
                            id = Clock.now();
                        }
                        ((MetadataListener) observers.get(i)).onMetadataReceived(frameData);

                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logIfSlow(observers.get(i), "onTextureCallback", id);
                        }
                    }
                }
                context.timing.endProcess("render_texture_callback");
            }
        }

        // Returns early when the frame has no config, no ResultExtras, or no pipeline. Each
        // enabled normal provider then gets the extras entry stored under its key, which is null
        // when no texture processor produced one.
        public final void dispatchProcessors(FrameContext context) {
            DetectConfig config = context.config;
            if (config == null) {
                return;
            }
            ResultExtras resultExtras = (ResultExtras) config.result;
            if (resultExtras != null) {
                if (pipeline == null) {
                    return;
                }
                List<ProcessorNode> sender = pipeline.getNormalProviders();
                for (int i = 0, size = sender.size(); i < size; i++) {
                    ProcessorNode processorNode = sender.get(i);
                    if (processorNode.isEnabled()) {
                        Object data = resultExtras.extras.get(sender.get(i).getKey());
                        long id = 0;
                        if (MethodTimeUtils.isEnabled()) {
                            id = Clock.now();
                        }
                        // Timing is only started when the collector is on; endProcess can still
                        // return null, and only a non-null duration is recorded.
                        if (TimeConsumingCollector.enabled) {
                            context.timing.startProcess(TimeConsumingCollector.getSendKey(processorNode.getKey()));
                        }
                        processorNode.onMessage(data, context);
                        if (TimeConsumingCollector.enabled) {
                            Long timeConsuming = context.timing.endProcess(TimeConsumingCollector.getSendKey(processorNode.getKey()));
                            if (timeConsuming != null) {
                                OnlineLogHelper.recordTrace(TimeConsumingCollector.getSendKey(processorNode.getKey()), timeConsuming, 2);
                            }
                        }
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logIfSlow(sender.get(i), "send", id);
                        }
                    }
                }
            }
        }

        // Acts only on frames whose rendering flag is false. It passes every normal provider its
        // extras entry through onData, and it does not check isEnabled, unlike dispatchProcessors.
        // For rendering frames the loop runs but calls nothing.
        public final void dispatchData(FrameContext context) {
            if (context.config == null) {
                return;
            }
            ResultExtras resultExtras = (ResultExtras) context.config.result;
            if (resultExtras != null) {
                if (pipeline == null) {
                    return;
                }
                List<ProcessorNode> sender = pipeline.getNormalProviders();
                for (int i = 0, size = sender.size(); i < size; i++) {
                    ProcessorNode processorNode = sender.get(i);
                    Object data = resultExtras.extras.get(sender.get(i).getKey());
                    if (!context.rendering) {
                        String key = processorNode.getKey();
                        OnlineLogHelper.startTrace(TimeConsumingCollector.getSendKey(key), 2);
                        processorNode.onData(data);
                        OnlineLogHelper.endTrace(TimeConsumingCollector.getSendKey(key), 2);
                    }
                }
            }
        }

        // engineProxy returns the framebuffer that replaces context.framebuffer, so later steps
        // and later chain members see the rendered result.
        public final void renderTexture(FrameContext context, FboCache consumer) {
            Framebuffer oldFrame = context.framebuffer;
            Framebuffer frame = engineProxy.render(context, oldFrame, consumer);
            context.framebuffer = frame;
        }
    };
    /**
     * Supplies the render thread: thread checks, task posting, started/ready state, EGL objects
     * for prepare, and stop when the last receiver is removed.
     */
    public final TaskListener engine;
    public NodeServer pipeline;
    /**
     * With the default -1, isValidStreamId rejects every frame until setStreamId gives a positive
     * id.
     */
    public int streamId = -1;
    /**
     * Volatile because setEglReady may be called from a thread other than the one doing add and
     * remove. While false, receivers are neither prepared on add nor released on remove.
     */
    public volatile boolean eglListenerReady;
    /**
     * Built once in the constructor and walked in order by onDispatchDraw.
     */
    public List<FrameDispatcher> chain;
    public final int dispatchId;

    /**
     * renderListener is a field initializer, so it is already assigned when createListeners puts
     * it into the chain.
     */
    public ConsumerDispatcher(@NonNull TaskListener listener, int dispatchId) {
        this.dispatchId = dispatchId;
        chain = createListeners();
        outputReceivers = new ArrayList<>();
        engineProxy = new RendererManager(dispatchId);
        engine = listener;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void removeRenderListener(RendererManager.RenderListener listener) {
        engineProxy.removeListener(listener);
    }

    /**
     * Must run on the render thread or under lock. A duplicate is ignored. A receiver is kept even
     * when the engine is not started or EGL is not ready, and onEnginePrepareAfter prepares it
     * later.
     */
    public final void handleAddOutputReceiver(OutputReceiver outputReceiver) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "handleAddOutputReceiver:" + outputReceiver);
        }

        if (outputReceivers.contains(outputReceiver)) {
            CameraLog.logVerbose(TAG, "handleAddOutputReceiver failed, it was added!");
            return;
        }
        outputReceivers.add(outputReceiver);
        if (!engine.isStarted()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "the curr state is " + engine.getStateName() + ",it isn't required to release the output gl resource");
            }
            return;
        }
        if (!eglListenerReady) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "add a receiver success,but eglEngineListener is not exists," +
                        "do not notify outputReceiver to prepare gl resource");
            }
            return;
        }
        EglFactory eglEvent = engine.getMainEvent();
        // Prefers the engine's main EGL event and falls back to its result callback when that is
        // null.
        outputReceiver.prepare(eglEvent != null ? eglEvent : engine.getResultCallback());
    }

  public void onDetach(){
  }


  /**
   * Like the add path, it must run on the render thread or under lock. An unknown receiver changes
   * nothing. The GL release happens only when the engine is started and EGL is ready.
   */
  public final void handleRemoveOutputReceiver(OutputReceiver outputReceiver) {
        CameraLog.logVerbose(TAG, "handleRemoveOutputReceiver");
        if (!outputReceivers.remove(outputReceiver)) {
            CameraLog.logVerbose(TAG, "handleRemoveOutputReceiver failed, it is not exist!");
            return;
        }
        if (!engine.isStarted()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "the curr state is " + engine.getStateName() + ",it isn't required to release the output gl resource");
            }
            return;
        }
        if (eglListenerReady) {
            outputReceiver.release();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "remove a receiver success,but eglEngineListener is not exists," +
                        "do not notify outputReceiver to release gl resource");
            }
        }
        // Removing the last receiver stops the engine; this is reached only when the engine is
        // started, because of the early return above.
        if (outputReceivers.size() == 0) {
            engine.stop();
        }
    }

    /**
     * Clears frameData first so that later frames skip the metadata callback. Every receiver is
     * released but kept in the list, so the next onEnginePrepareAfter prepares the same receivers
     * again.
     */
    public void onEngineStopBefore() {
        synchronized (lock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "start onEngineStopBefore");
            }
            /*
             * release created frame data
             */
            releaseFrameData();
            if (traceEnabled){
                StatisticsHolder.getReporter().getRenderTimer().start("internal_release");
            }

            for (OutputReceiver receiver:outputReceivers) {
                receiver.release();
            }
            if (traceEnabled){
                StatisticsHolder.getReporter().getRenderTimer().stop("internal_release");
            }

        }
    }

    /**
     * Runs after the receivers are prepared and outside lock; MetadataListener observers get
     * onLegacyEventA once the new frameData exists.
     */
    public final void createFrameData() {
        frameData = new FrameState();
        if (pipeline != null) {
            ArrayList<CameraFeature> observers = pipeline.getObserverList();
            for (int i = 0; i < observers.size(); i++) {
                if (observers.get(i) instanceof MetadataListener) {
                    ((MetadataListener) observers.get(i)).onLegacyEventA();
                }
            }
        }
    }

    /**
     * Mirror of createFrameData: the frameData is dropped, then MetadataListener observers get
     * onLegacyEventB.
     */
    public final void releaseFrameData() {
        frameData = null;
        if (pipeline != null) {
            ArrayList<CameraFeature> observers = pipeline.getObserverList();
            for (int i = 0; i < observers.size(); i++) {
                if (observers.get(i) instanceof MetadataListener) {
                    ((MetadataListener) observers.get(i)).onLegacyEventB();
                }
            }
        }
    }

    /**
     * 通知所有的OutputReceiver 新帧到来
     */
    @Override
    public void onTextureOutput(Frame frame, FrameContext context, int textureId) {
        // The same stream check as in renderListener, so a frame from another stream never reaches
        // the receivers.
        if (!isValidStreamId(context.startTime)) {
            CameraLog.logVerbose(TAG, "outputTexture stream data is invalid stream");
            return;
        }

        // IntPairListener observers get the final framebuffer size before any receiver draws.
        notifyRenderSize(context.framebuffer.getWidth(), context.framebuffer.getHeight());
        // The count is read once, so the list has to stay unchanged during the loop; handleAdd and
        // handleRemove run on the render thread whenever it accepts tasks.
        for (int i = 0, count = outputReceivers.size(); i < count; i++) {
            final OutputReceiver receiver = outputReceivers.get(i);
            if (context.timing != null) {
                context.timing.startProcess(receiver.getName());
            }
            // Only receivers that need their own GL context and are ready switch to it, and a
            // failed switch skips that receiver for this frame.
            if (receiver.needsMakeCurrent() && receiver.isReady()) {
                String traceName = receiver.getName() + "-make_current";
                OnlineLogHelper.startTrace(traceName, 2);
                boolean makeCurrent = receiver.makeCurrent();
                OnlineLogHelper.endTrace(traceName, 2);
                if (!makeCurrent) {
                    CameraLog.logInfo(TAG, "onOutPutTexture makeCurrent failed!" + receiver);
                    continue;
                }
            }
            receiver.onTextureOutput(frame, context, textureId);
            if (context.timing != null) {
                // Null while the collector is off (nothing was started).
                Long consume = context.timing.endProcess(receiver.getName());
                if (consume != null) {
                    OnlineLogHelper.recordTrace(receiver.getName(), consume, 2);
                }
            }
        }
    }

    /**
     * Runs each chain member in order: the ResultForwarder, then renderListener.
     */
    @Override
    public void onDispatchDraw(FrameContext context, FboCache consumer) {
        for (int i = 0, size = chain.size(); i < size; i++) {
            chain.get(i).onDispatchDraw(context, consumer);
        }
    }

    public void release() {
        engineProxy.release();
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /**
     * Only IntPairListener observers are told, as width then height; nothing happens when no
     * pipeline is set.
     */
    public final void notifyRenderSize(final int previewWidth, final int previewHeight) {
        if (this.pipeline != null) {
            ArrayList<CameraFeature> observers = this.pipeline.getObserverList();
            for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof IntPairListener) {
                    ((IntPairListener) observers.get(i)).onIntPair(previewWidth, previewHeight);
                }
            }
        }
    }

    /**
     * Keeps typeRegistry on the same pipeline. Passing null makes the pipeline-based steps skip
     * their work.
     */
    public void setPipeline(NodeServer pipeline) {
        this.pipeline = pipeline;
        typeRegistry.setHost(pipeline);
    }

    public void setEngineListener(Frame asset) {
        engineProxy.setContext(asset);

    }

    /**
     * No duplicate check and no locking; the render loop walks this list each frame.
     */
    public void addListener(FrameListener frameListener) {
        frameListeners.add(frameListener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addRenderListener(RendererManager.RenderListener listener) {
        engineProxy.addListener(listener);
    }

    /**
     * Each ModelListener observer gets the new state, timed as a slow-call check when method
     * timing is on.
     */
    public void notifySceneChanged(final ImageState state) {
        if (this.pipeline == null) return;
        ArrayList<CameraFeature> observers = this.pipeline.getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof ModelListener) {
                long id = 0;
                if (MethodTimeUtils.isEnabled()) {
                    id = Clock.now();
                }
                ((ModelListener) observers.get(i)).onModelLoaded(state);

                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(observers.get(i), "renderProcessSceneChanged", id);
                }
            }
        }
    }

    /**
     * Requires context.config with a ResultExtras result. Each enabled texture provider's output
     * is stored under its name, and a null output leaves any existing entry untouched. For
     * example, a provider named "face" that returns a value makes extras.get("face") return that
     * value, and dispatchProcessors later hands it to the node whose key is "face".
     */
    public final void processTexture(FrameContext context) {
        if (pipeline != null) {
            List<PipelineProcessor> processors = pipeline.getTextureProviders();
            for (int i = 0, size = processors.size(); i < size; ++i) {
                PipelineProcessor processor = processors.get(i);
                if (!processor.isEnabled()) {
                    continue;
                }
                String key = processor.getName();
                if (context.timing != null) {
                    context.timing.startProcess(key);
                }

                long id = 0;
                if (MethodTimeUtils.isEnabled()) {
                    id = Clock.now();
                }
                OnlineLogHelper.startTrace(key, 2);
                Object output = processor.process(context);
                Map<String, Object> result = ((ResultExtras) context.config.result).extras;
                if (output != null) {
                    result.put(key, output);
                }
                OnlineLogHelper.endTrace(key, 2);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(processors.get(i), "processTexture", id);
                }
                if (context.timing != null) {
                    Long consumed = context.timing.endProcess(key);
                    if (consumed != null) {
                        OnlineLogHelper.recordTrace(key, consumed, 2);
                    }

                }
            }
        }
    }

    /**
     * The registry finds the ModelEventListener components of the pipeline set in setPipeline, and
     * each one gets the frame context and frame.
     */
    public void notifyTextureFrame(final FrameContext frameContext, final Frame frame) {
        typeRegistry.forEachComponent(ModelEventListener.class, new ComponentRegistry.Callback<ModelEventListener>() {
            @Override
            public void accept(ModelEventListener listener) {
                listener.onModelEvent(frameContext, frame);
            }
        });
    }

    /**
     * Done under lock. On the render thread the receiver is handled directly. Otherwise a task is
     * queued without waiting. If the engine cannot take tasks, the receiver only joins the list,
     * unprepared, until onEnginePrepareAfter.
     */
    public void addOutputReceiver(final OutputReceiver outputReceiver) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "begin addOutputReceiver");
        }
        long start = Clock.now();
        synchronized (lock) {
            if (engine.isCurrentThread()) {
                handleAddOutputReceiver(outputReceiver);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "added in this render thread");
                }
            } else {
                boolean wasRun = postToRenderThread(new Task("addOutputReceiver") {
                    @Override
                    public void execute() {
                        handleAddOutputReceiver(outputReceiver);
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "added in render thread");
                        }
                    }
                });
                if (!wasRun) {
                    if (outputReceivers.contains(outputReceiver)) {
                        CameraLog.logVerbose(TAG, "handleAddOutputReceiver failed, it was added!");
                        // This early return also skips the cost log below.
                        return;
                    }
                    outputReceivers.add(outputReceiver);
                }
            }
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "addOutputReceiver cost time:" + (Clock.now() - start));
        }
    }

    /**
     * With waitForTask, the caller and the render task meet at a two-party barrier, so the caller
     * returns only after handleRemoveOutputReceiver has finished. Without it, the caller returns
     * at once after posting.
     */
    public void removeOutputReceiver(final OutputReceiver outputReceiver, final boolean waitForTask) {
        long start = TimeUtil.now();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[MainLock]removeOutputReceiver begin :" + Thread.currentThread().getName() + " obj:" + outputReceiver);
        }
        if (engine.isCurrentThread()) {
            handleRemoveOutputReceiver(outputReceiver);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "removed in this render thread");
            }
        } else {
            final CyclicBarrier taskBarrier = new CyclicBarrier(2);
            boolean wasRun = postToRenderThread(new Task("removeOutputReceiver") {
                @Override
                public void execute() {
                    try {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "removeOutputReceiver post run:" + String.valueOf(outputReceiver));
                        }
                        handleRemoveOutputReceiver(outputReceiver);
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "removed in render thread");
                        }
                    } finally {
                        // The await sits in finally so the waiting caller is released even if the
                        // removal throws; the caller awaits only when the task was queued, so both
                        // sides reach the barrier.
                        try {
                            if (waitForTask) {
                                taskBarrier.await();
                            }
                        } catch (InterruptedException e) {
                            CameraLog.logException(TAG, e);
                            e.printStackTrace();
                        } catch (BrokenBarrierException e) {
                            CameraLog.logException(TAG, e);
                            e.printStackTrace();
                        }
                    }
                }
            });
            if (wasRun) {
                try {
                    if (waitForTask) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "[MainLock]removeOutputReceiver wait");
                        }
                        taskBarrier.await();
                    }
                } catch (InterruptedException e) {
                    CameraLog.logException(TAG, e);
                    e.printStackTrace();
                } catch (BrokenBarrierException e) {
                    CameraLog.logException(TAG, e);
                    e.printStackTrace();
                }
            } else {
                // No render thread can take the task, so the receiver is only dropped from the
                // list, without a GL release or an engine stop.
                synchronized (lock) {
                    outputReceivers.remove(outputReceiver);
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "remove outputReceiver but gl thread not create, removed in this thread");
                }
            }
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[MainLock]removeOutputReceiver cost time:" + TimeUtil.format(TimeUtil.now() - start));
        }
    }

    /**
     * Under lock, every listed receiver, including ones added while the engine was not ready, is
     * prepared with the given EGL event; then frameData is created for the metadata listeners.
     */
    public void onEnginePrepareAfter(EglFactory eglEvent) {
        synchronized (lock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "start onEnginePrepareAfter");
            }
            int size = outputReceivers.size();
            StatisticsHolder.getReporter().getTimer().start("internal_init");
            for (int i = 0; i < size; i++) {
                OutputReceiver outputReceiver = outputReceivers.get(i);
                outputReceiver.prepare(eglEvent);
            }
            StatisticsHolder.getReporter().getTimer().stop("internal_init");
        }
        createFrameData();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "end onEnginePrepareAfter");
        }
    }

    public void setEglReady(boolean eglReady) {
        this.eglListenerReady = eglReady;
    }

    public void addCallbacks(@NonNull RendererManager.RenderStage... stages) {
        engineProxy.setStages(stages);
    }

    /**
     * The parameter is the frame's start time. With streamId 3, a start time of 3 passes and 4
     * fails; with streamId 0 or -1, every frame fails.
     */
    public final boolean isValidStreamId(long streamId) {
        int mId = this.streamId;
        return mId > 0 && streamId == mId;
    }

    /**
     * Returns false without queueing when the engine is not ready, and the caller then has to
     * handle the work on its own thread.
     */
    public boolean postToRenderThread(Task runnable) {
        if (engine.isReady()) {
            engine.accept(runnable);
            return true;
        }
        return false;
    }

    /**
     * The ResultForwarder goes first so that its listener can fill the result extras before
     * renderListener reads them.
     */
    public final List<FrameDispatcher> createListeners() {
        List<FrameDispatcher> list = new ArrayList<>();
        ResultForwarder forwarder = new ResultForwarder();
        list.add(forwarder);
        forwarder.setListener(new ResultForwarder.ResultListener() {

            // 纹理处理
            @Override
            public void onResult(FrameContext context) {
                // Only frames with a context and a non-null buffer data run the texture processors
                // that fill resultExtras.
                if (context == null) {
                    return;
                }
                // context.buffer itself is expected to be non-null; only its data is checked.
                if (context.buffer.data == null) {
                    return;
                }
                processTexture(context);
            }
        });
        list.add(renderListener);
        return list;
    }

    /**
     * Called at the end of renderListener's frame handling with the frame's detection config and
     * its rendering flag.
     */
    public interface FrameListener extends Lifecycle2 {

        void onFrameReady(DetectConfig config, boolean foreground);
    }

}
