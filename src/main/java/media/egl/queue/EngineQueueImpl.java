/*
 * Runs a chain of EGL engine threads: the primary engine first, then the render, record and
 * resource engines when multi-threaded. It coordinates how they are prepared and released.
 * initEngines builds the list and attaches one QueueCallback per index. prepareEgl prepares the
 * primary engine, whose callback prepares each later engine with its surface and counts them down
 * until the prepare listeners fire. releaseEgl releases the last engine, each callback releases
 * the one before it, and the primary's callback meets the calling thread at a two-party barrier.
 */
package media.egl.queue;

import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import graph.nodes.NodeServer;
import media.camera.listener.LifecycleListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.CameraLog;
import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import render.engine.listener.PipelineListener;
import app.gl.config.EglFactory;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

@SuppressWarnings("WeakerAccess")
public class EngineQueueImpl implements EngineQueue {
    private static final String TAG = "MTEngineQueueImpl";
    /**
     * Ordered by index. QueueCallback uses positions in this list to find the master engine (0)
     * and the previous engine, so the order fixes both the prepare fan-out and the release chain.
     */
    public final List<GlEngineThread> engines = new ArrayList<>();
    /**
     * Parallel to engines: entry i is the listener added to engine i, which destroyEngines relies
     * on to remove the right one.
     */
    public final List<QueueCallback> engineCallbacks = new ArrayList<>();
    public final List<GlEngineThread.Callback> callbackThreads = new ArrayList<>();
    //releaseEgl 与最先释放的engine线程在此汇合
    public final CyclicBarrier syncBarrier = new CyclicBarrier(2);
    public final PrimaryEglEngine primaryEngine = new PrimaryEglEngine();
    public final RenderEglEngine renderEngine;
    public final RecordEglEngine recordEngine;
    public final ResourceEglEngine resourceEngine;
    public final boolean forceSingleThread;
    //等待prepare完成的子engine数量
    public int pendingSubEngines = 0;
    /**
     * Guards pendingSubEngines, which the master engine sets and each sub engine decrements on its
     * own thread.
     */
    @SuppressWarnings("Annotator")
    public final Object lock = new Object();
    public long prepareStartTime;
    public GlEngineThread.Callback mainCallbackThread;
    /**
     * Volatile so engine threads see a list assigned on another thread. prepareEngine reads it
     * once into a local variable before iterating.
     */
    public volatile List<PrepareListener> prepareListeners;
    /**
     * Counts prepareEgl calls not yet matched by releaseEgl. Only the call that brings it to zero
     * releases the engines.
     */
    public int engineRefCount;
    /**
     * Together with secondReady, this gates resetSession. It is set through setSession(null) or
     * setFirstReady; secondReady is set when the index-0 engine finishes stopping.
     */
    public boolean firstReady;
    public boolean secondReady;

    //资源管理engine屏蔽开关
    public boolean resourceEnabled = true;
    public boolean recordEnabled = true;
    public NodeServer session;

    public EngineQueueImpl(BuilderBase<?> builder) {
        forceSingleThread = builder.forceSingleThread;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "isForceSingleThread:" + forceSingleThread);
        }

        renderEngine = new RenderEglEngine();
        recordEngine = new RecordEglEngine();
        resourceEngine = new ResourceEglEngine();
    }

    @Override
    public boolean isForceSingleThread() {
        return forceSingleThread;
    }

    public boolean isMultiThread() {
        return !forceSingleThread;
    }

    @Override
    public boolean isResourceEnabled() {
        // Returns false when forced single-threaded, whatever was passed to initEngines;
        // isRecordEnabled below works the same way.
        return !forceSingleThread && resourceEnabled;
    }

    @Override
    public boolean isRecordEnabled() {
        return !forceSingleThread && recordEnabled;
    }

    @Override
    public void setSession(NodeServer session) {
        this.session = session;
        if (session == null) {
            // Clearing the session marks the first half ready. If the index-0 engine has already
            // stopped, setReadyFlags resets the session and both flags at once.
            setReadyFlags(true, false);
        }
    }

    public boolean isFirstReady() {
        return firstReady;
    }

    public void setFirstReady(boolean firstReady) {
        this.firstReady = firstReady;

    }

    /**
     * Synchronized because setSession and onEngineStopped may call it from different threads.
     * Flags only become true here, and resetSession is what clears them.
     */
    public synchronized void setReadyFlags(boolean first, boolean second) {
        if (first) {
            firstReady = true;
        }
        if (second) {
            secondReady = true;
        }
        if (firstReady && secondReady) {
            resetSession();
        }
    }

    @Override
    public void addCallbackThread(GlEngineThread.Callback callback) {
        synchronized (callbackThreads) {
            if (callbackThreads.contains(callback)) {
                return;
            }
            callbackThreads.add(callback);
        }
    }

    @Override
    public void removeCallbackThread(GlEngineThread.Callback callback) {
        synchronized (callbackThreads) {
            callbackThreads.remove(callback);
        }
    }

    @MainThread
    @Override
    public boolean prepareEgl() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[EGLLifecycle]prepareEglCore start");
        }
        // Counted before the empty-list check, so a call made before initEngines still needs a
        // matching releaseEgl.
        engineRefCount++;
        if (engines.size() > 0) {
            // Only the primary engine is prepared here, with no surface. Its
            // QueueCallback.onPrepare then prepares the other engines.
            engines.get(0).prepareEglCore(null);
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "prepare egl error,queue size is zero");
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEngineSizeError("prepare");
            }
        }
        // Returns false on every path; completion is reported through PrepareListener instead.
        return false;
    }

    @NonNull
    @Override
    public PipelineListener getRecordEngine() {
        if (forceSingleThread) {
            return primaryEngine;
        }
        //默认返回为录制engine
        return recordEngine;
    }

    @NonNull
    @Override
    public PipelineListener getDefaultEngine() {
        if (forceSingleThread) {
            return primaryEngine;
        }
        //默认返回为资源engine，如果没有，返回渲染engine
        boolean enable = resourceEnabled;
        if (!enable) {
            return renderEngine;
        }
        return resourceEngine;
    }

    @NonNull
    @Override
    public PipelineListener getRenderEngine() {
        if (forceSingleThread) {
            return primaryEngine;
        }
        return renderEngine;
    }

    @NonNull
    @Override
    public PipelineListener getPrimaryEngine() {
        return primaryEngine;
    }

    @Override
    public void addPrepareListener(PrepareListener listener) {
        if (prepareListeners == null) {
            prepareListeners = new ArrayList<>();
        }
        prepareListeners.add(listener);
    }

    @Override
    public void removePrepareListener(PrepareListener listener) {
        if (prepareListeners == null) {
            return;
        }
        prepareListeners.remove(listener);
    }

    /**
     * Calls onPause on every session observer that is a LifecycleListener. With no session,
     * nothing happens.
     */
    public void notifySessionEngines() {
        if (session == null) {
            return;
        }
        ArrayList<CameraFeature> observers = session.getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            CameraFeature feature = observers.get(i);
            if (feature instanceof LifecycleListener) {
                ((LifecycleListener) feature).onPause();
            }
        }
    }

    @MainThread
    @Override
    public boolean releaseEgl() {
        // Runs before the reference count check, so observers are paused on every releaseEgl call,
        // including calls that leave the engines prepared.
        notifySessionEngines();
        engineRefCount--;
        // Example: after two prepareEgl calls, the first releaseEgl leaves the count at 1 and
        // returns without releasing anything.
        if (engineRefCount > 0) {
            return false;
        }
        // An unmatched release drives the count negative. It is clamped to zero so the next
        // prepareEgl starts again from 1.
        if (engineRefCount < 0) {
            engineRefCount = 0;
            return false;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[EGLLifecycle]releaseEglCore start");
        }

        syncBarrier.reset();

        if (engines.size() > 0) {
            // Release starts at the last engine and walks back toward index 0 through
            // QueueCallback.onEngineStopped, the reverse of the prepare order.
            engines.get(engines.size() - 1).releaseEglCore();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "release eglCore error,queue size is zero");
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEngineSizeError("release");
            }
        }
        try {
            // Blocks until the index-0 engine's callback reaches the barrier, which means every
            // engine in the chain has stopped. Interruption or a broken barrier is only printed,
            // and the method returns anyway.
            syncBarrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void destroyEngines() {
        // Walks backwards so later engines quit before the primary one. Index i in engineCallbacks
        // matches engine i because initEngines adds them in the same order.
        for (int i = engines.size() - 1; i >= 0; i--) {
            engines.get(i).quitThread();
            engines.get(i).removeEngineListener(engineCallbacks.get(i));
        }
        engineCallbacks.clear();
        engines.clear();
    }

    @Override
    public void initEngines(boolean enableResource) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[EGLLifecycle]prepareEglThread start");
        }
        // A second call while engines exist is ignored, including its enableResource value.
        if (!engines.isEmpty()) {
            CameraLog.logInfo(TAG, "eglEngineQueue is not empty!");
            return;
        }

        this.resourceEnabled = enableResource;
        // Example: multi-threaded with resources enabled gives [primary, render, record, resource]
        // at indices 0 to 3. A forced single thread gives [primary] only.
        engines.add(primaryEngine);
        if (isMultiThread()) {
            engines.add(renderEngine);
        }
        if (isRecordEnabled()) {
            engines.add(recordEngine);
        }
        if (isResourceEnabled()) {
            engines.add(resourceEngine);
        }

        int count = engines.size();
        // Every listener is attached before any thread starts, so no engine can raise a callback
        // before its QueueCallback exists.
        for (int i = 0; i < count; i++) {
            QueueCallback callback = new QueueCallback(engines, i);
            engineCallbacks.add(callback);
            engines.get(i).addListener(callback, true);
        }
        for (int i = 0; i < count; i++) {
            engines.get(i).startThread();
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[EGLLifecycle]prepareEglThread end");
        }
    }


    public void resetSession() {
        session = null;
        firstReady = false;
        secondReady = false;
    }


    /**
     * Listener bound to one engine by its index in the shared list. The index decides its role:
     * master at 0, the one that fires thread callbacks at 1, otherwise a sub engine that reports
     * back during prepare and release.
     */
    public class QueueCallback implements EngineListenerExt {
        public int index;
        public List<GlEngineThread> engines;

        public QueueCallback(List<GlEngineThread> engines, int index) {
            this.index = index;
            this.engines = engines;
        }

        @Override
        public void onEngineStart() {

        }

        @Override
        public void onHandlerReady(Handler handler) {

        }

        @Override
        public void onPrepare() {
            // Uses the engine's main event when present, otherwise its result callback, as the
            // source of the surface handed to the sub engines.
            EglFactory event = getCurrentEngine().getMainEvent() != null ?
                    getCurrentEngine().getMainEvent() : getCurrentEngine().getResultCallback();
            prepareEngine(event);

        }

        @Override
        public void onSurfaceChanged(EglFactory event) {
            prepareEngine(event);
        }

        public final void prepareEngine(EglFactory event) {
            // The master with sub engines fans out. A lone primary engine falls to the else branch
            // instead, where the count drops from 0 to -1 and the listeners fire at once.
            if (index == 0 && engines.size() > 1) {
                //主线程
                prepareStartTime = TimeUtil.now();
                //准备背后线程
                int count = engines.size();
                synchronized (lock) {
                    // Set before any sub engine is prepared, so none can decrement it first. With
                    // four engines it starts at 3.
                    pendingSubEngines = count - 1;
                }
                for (int i = 1; i < count; i++) {
                    engines.get(i).prepareEglCore(event.getSurface());
                }
            } else {
                boolean isAllReady;
                synchronized (lock) {
                    pendingSubEngines--;
                    // The engine that brings the count to 0 notifies the prepare listeners on its
                    // own thread. The <= test also covers a lone primary engine, whose count
                    // reaches -1.
                    isAllReady = pendingSubEngines <= 0;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(TAG, "sub engine prepare wait count:" + pendingSubEngines +
                                " curr:" + Thread.currentThread().getName());
                    }
                }
                if (isAllReady) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(TAG, "sub engine prepare cost time:" +
                                TimeUtil.nanosToMs(TimeUtil.now() - prepareStartTime));
                    }
                    List<PrepareListener> listeners = prepareListeners;
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onPrepared();
                        }
                    }
                }
            }
        }

        @Override
        public void onResume() {
            GlEngineThread engine = getCurrentEngine();
            engine.shareThreadAndEglCore(getMasterEngine().getHandler(), getMasterEngine().getMainEvent());
            // Only the engine at index 1 (render, when multi-threaded) calls onReady, so each
            // resume reports readiness once. With a single engine there is no index 1, and these
            // callbacks are not called from here.
            if (index == 1) {
                if (mainCallbackThread != null) {
                    mainCallbackThread.onReady();
                }
                synchronized (callbackThreads) {
                    for (int i = 0, count = callbackThreads.size(); i < count; i++) {
                        callbackThreads.get(i).onReady();
                    }
                }
            }
        }

        @Override
        public void onPause() {
            onEngineStopped();
        }

        @Override
        public void onQuit() {
        }

        @Override
        public void onReleased() {
            onEngineStopped();
        }

        @Override
        public void onRelease() {

        }

        /**
         * Shared by onPause and onReleased. Each stopped engine releases the one before it. Index
         * 0 has no predecessor, so it sets the second ready flag and joins releaseEgl's barrier.
         */
        public final void onEngineStopped() {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "engine egl stopped:" + Thread.currentThread().getName());
            }
            GlEngineThread engine = getPreviousEngine();
            if (engine != null) {
                //释放上一个
                engine.releaseEglCore();
            } else {
                setReadyFlags(false, true);

                //第一个engine释放完时解除releaseEgl的阻塞
                try {
                    // This is the second party of syncBarrier; arriving here releases the thread
                    // waiting in releaseEgl.
                    syncBarrier.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                }
            }
        }

        public final GlEngineThread getMasterEngine() {
            if (engines.size() > 0) {
                return engines.get(0);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "get master eglCore error,queue size is zero");
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEngineSizeError("getMasterEngine");
            }
            return null;
        }

        /**
         * Returns null for index 0, which is how onEngineStopped recognises the end of the release
         * chain.
         */
        public final GlEngineThread getPreviousEngine() {
            int previousIndex = index - 1;
            if (previousIndex < 0) {
                return null;
            }
            if (engines.size() > 0) {
                return engines.get(previousIndex);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "get pre engine error,queue size is zero");
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEngineSizeError("getPreEngine");
            }
            return null;
        }

        /**
         * Returns null and reports an engine size error when the list is empty, for example after
         * destroyEngines.
         */
        public final GlEngineThread getCurrentEngine() {
            if (engines.size() > 0) {
                return engines.get(index);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "get curr engine error,queue size is zero");
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEngineSizeError("getCurrEngine");
            }
            return null;
        }
    }
}
