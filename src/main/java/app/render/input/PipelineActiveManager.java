/*
 * Starts and stops a camera render pipeline from two sources, lifecycle events and explicit
 * requests, and blocks deactivation until the preceding activation has finished preparing.
 * activate and deactivate, both on the main thread, first consult ActiveStatus to decide whether
 * the calling source may act. They then drive the input source, the EGL setup on the EngineQueue,
 * the pipeline controller and the EventListenerNode observers in a fixed order. A latch guarded by
 * prepareLock combines four readiness flags: three set through onRenderPartnerStateChange and one
 * set by the engine listeners. Once all four are true after an activate, any waiter in deactivate
 * is released. The engine listeners are added in the constructor and removed by
 * unregisterListeners, while the prepare listener is added only through
 * registerRenderPartnerListener.
 */
package app.render.input;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import app.camera.util2.ComponentRegistry;
import app.camera.util2.DebugLog2;
import app.camera.util2.TraceLog;
import app.input.source.SourceLifecycle;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import graph.nodes.EventListenerNode;
import graph.nodes.NodeServer;
import media.egl.queue.EngineListener;
import media.egl.queue.EngineQueue;
import g.p.g.p.t.share.ShareController;
import app.gl.config.EglFactory;

public class PipelineActiveManager {
    private final String logTag;
    /**
     * Chooses which engine gets lifecycleListener: the default engine when true, the render engine
     * otherwise. unregisterListeners relies on the same choice.
     */
    private final boolean lifecycleMode;
    private final CameraHubPipeline.PipelineController pipeline;
    private final ActiveCallback activeCallback;
    private final EngineQueue cameraController;
    private final String hubName;
    @NonNull private final NodeServer eventBus;
    private SourceLifecycle inputController;
    /**
     * Records which source last changed the state and whether the pipeline is active; the gating
     * rules in activate and deactivate read it.
     */
    private ActiveStatus activeStatus = new ActiveStatus();
    /**
     * Guards the four readiness flags and activeActionFinish, and is the monitor that deactivate
     * waits on.
     */
    private final Object prepareLock = new Object();
    private boolean cameraInputPrepared;
    private boolean producerPrepared;
    private boolean consumerPrepared;
    private boolean mtEnginePrepared;
    /**
     * Latched true once all four flags are true after an activate. Only activate resets it to
     * false; it stays true when a flag later drops.
     */
    private boolean activeActionFinish;
    /**
     * Watches the primary engine; only its release matters, and it clears the engine flag.
     */
    private final EngineListener inputListener = new EngineListener() {

        @Override
        public void onEngineStart() {
        }

        @Override
        public void onSurfaceChanged(EglFactory event) {

        }

        @Override
        public void onRelease() {
            setMtEnginePrepared(false);
        }
    };

    /**
     * Watches the engine chosen by lifecycleMode. A surface change marks the engine ready, which
     * can complete the latch, and a release clears it.
     */
    private final EngineListener lifecycleListener = new EngineListener() {
        @Override
        public void onEngineStart() {

        }

        @Override
        public void onSurfaceChanged(EglFactory event) {
            setMtEnginePrepared(true);
        }

        @Override
        public void onRelease() {
            setMtEnginePrepared(false);
        }
    };

    public PipelineActiveManager(String baseDebugName,
            CameraHubPipeline.PipelineController pipelineController,
            EngineQueue cameraController,
            SourceLifecycle inputController,
            String name,
            boolean lifecycleMode,
            ActiveCallback activeCallback,
            @NonNull NodeServer nodeServer) {
        this.logTag = baseDebugName + "PipelineActiveManager";
        this.pipeline = pipelineController;
        this.activeCallback = activeCallback;
        this.cameraController = cameraController;
        this.inputController = inputController;
        this.lifecycleMode = lifecycleMode;
        this.hubName = name;
        // Listeners are registered here, so each instance needs a later unregisterListeners call
        // to detach from the engines.
        cameraController.getPrimaryEngine().addEngineListener(inputListener);
        (lifecycleMode
                ? cameraController.getDefaultEngine()
                : cameraController.getRenderEngine()).addEngineListener(lifecycleListener);
        eventBus = nodeServer;
    }

    private void logActive(String message) {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logVerbose(logTag, message + ",hub:" + hubName);
        }
    }

    private void warnActive(String message) {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logInfo(logTag, message + ",hub:" + hubName);
        }
    }

    /**
     * Engine callbacks take the lock so that the flag change and the latch check happen together.
     */
    private void setMtEnginePrepared(boolean prepared) {
        synchronized (prepareLock) {
            mtEnginePrepared = prepared;
            tryNotifyPrepareLock();
        }
    }

    /**
     * Starts the render_partner_prepare timer, which tryNotifyPrepareLock stops when the latch
     * completes, and then resets the pipeline bridge.
     */
    private EngineQueue.PrepareListener renderPartnerListener = new EngineQueue.PrepareListener() {
        @Override
        public void onPrepared() {
            if (CameraLog.isEnabled()) {
                logActive("onPrepareFinish, prepareRenderPartner");
            }

            StatisticsHolder.getReporter()
                    .getTimer().start("render_partner_prepare");
            if (CameraLog.isEnabled()) {
                logActive("start to active render partner");
            }
            pipeline.resetBridge();
        }
    };


    /**
     * Completes the latch at most once per activation. It needs all four flags true and
     * activeActionFinish still false, so calls after success only log. The monitor is reentrant,
     * so callers already holding prepareLock can call this.
     */
    private void tryNotifyPrepareLock() {

        synchronized (prepareLock) {
            if (cameraInputPrepared && producerPrepared
                    && consumerPrepared && mtEnginePrepared
                    && !activeActionFinish) {
                activeActionFinish = true;
                StatisticsHolder.getReporter().getTimer().stop(
                                "render_partner_prepare");
                prepareLock.notifyAll();
                if (CameraLog.isEnabled()) {
                    logActive("tryNotifyPrepareLock success ,this:" + PipelineActiveManager.this);
                }
            } else if (CameraLog.isEnabled()) {
                logActive(
                        "tryNotifyPrepareLock but mCameraInputPrepared："
                                + cameraInputPrepared + "，"
                                + "mProducerPrepared："
                                + producerPrepared + "，"

                                + "mConsumerPrepared："
                                + consumerPrepared + "，"

                                + "mMTEnginePrepared："
                                + mtEnginePrepared + "，"
                                + "mActiveActionFinish："
                                + activeActionFinish
                );
            }
        }
    }

    private void tryActivateRenderPartner() {
        // The result of prepareEgl decides whether the bridge is reset here; a false result is
        // logged as single-instance use and the reset is skipped.
        boolean multiple = cameraController.prepareEgl();
        if (CameraLog.isEnabled()) {
            logActive(multiple
                    ? "[ActiveLifecycle]already prepared eglCore step(1/4)" :
                    "[ActiveLifecycle]use single instance MTEngine now");
        }
        // The bridge is reset only when prepareEgl returned true and the controller is a
        // ShareController.
        if (multiple && cameraController instanceof ShareController) {
            if (CameraLog.isEnabled()) {
                logActive("[ActiveLifecycle]start to active render partner");
            }
            pipeline.resetBridge();
        }

    }

    /**
     * A true alive marks a lifecycle activation and starts the input; false calls onStop on it
     * instead.
     */
    private void activateInput(boolean alive) {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]start to active input lifecycleActive:" + alive);
        }
        if (!alive) {
            inputController.onStop();
        } else {
            inputController.onStart();
        }
    }

    /**
     * A lifecycle deactivation returns the input to onPrepare, while an explicit one calls
     * onRelease.
     */
    private void deactivateInput(boolean alive) {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]start to inactive input");
        }
        if (!alive) {
            inputController.onRelease();
        } else {
            inputController.onPrepare();
        }
    }

    /**
     * Blocks until the render partner preparation has finished.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    private void waitForPrepared() {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]waitPrepared,ActiveActionFinish:" + activeActionFinish);
        }
        // The loop rechecks the flag after each wakeup. An interrupt prints the stack trace and
        // ends the wait, and deactivate then continues.
        synchronized (prepareLock) {
            while (!activeActionFinish) {
                try {
                    prepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]waitPrepared completed.");
        }
    }

    //默认启动状态
    public void setDefaultActive(boolean active){
        // Only consulted while no activate or deactivate has yet updated the status, because every
        // update clears it to null.
        this.activeStatus.setDefaultActiveValue(active);
    }


    /**
     * A true alive marks a lifecycle request and false an explicit one. The call returns early in
     * three cases: the pipeline is already active; a lifecycle request arrives before any update
     * and defaultActive is not true; or the request comes from the source other than the one that
     * last set the status. For example, after deactivate(false, ...) a later activate(true, ...)
     * is ignored until activate(false, ...) runs.
     */
    @MainThread
    public void activate(boolean alive, int statisticsPoint) {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]-------------------------active pipeline start,from " +
                    (alive ? "lifecycle" : "do active") + "------------------------- active status:" + activeStatus);
        }
        if(activeStatus.isActive()){
            if (CameraLog.isEnabled()) {
                logActive("[ActiveLifecycle]active,but current status:" + activeStatus.toString());
            }
            return;
        }
        if (activeStatus.isIdle() && alive
                && (activeStatus.getDefaultActive()==null
                || !activeStatus.getDefaultActive())) {
            if (CameraLog.isEnabled()) {
                logActive("[ActiveLifecycle]active,but current status:" + activeStatus.toString());
            }
            return;
        }
        if ((activeStatus.isLifecycle() && !alive)
                || (activeStatus.isDoActive() && alive)) {
            if (CameraLog.isEnabled()) {
                logActive("[ActiveLifecycle]active from lifecycle fail, current status:" + activeStatus.toString());
            }
            return;
        }

        // The latch is reset before pipeline.stopAll and the input start, so a later deactivate
        // waits for readiness reported after this point.
        activeCallback.onActivate();
        synchronized (prepareLock) {
            activeActionFinish = false;
        }
        pipeline.stopAll();
        activateInput(alive);
        //如果是render partner模式，需要先生产
        tryActivateRenderPartner();
        // Recorded only after the input and EGL steps; lifecycle is stored when alive is true.
        activeStatus.update(true, alive);
        eventBus.forEachObserver(EventListenerNode.class,
                new ComponentRegistry.Callback<EventListenerNode>() {
                    @Override
                    public void accept(EventListenerNode component) {
                        component.onEventBegin(hubName, statisticsPoint);
                    }
                });

    }

    private void deactivateMtEngine() {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]start to inactive MTEngine");
        }
        StatisticsHolder.getReporter().getRenderTimer().start("egl_core_release");
        final boolean multiple = cameraController.releaseEgl();
        if (CameraLog.isEnabled()) {
            logActive(multiple
                    ? "[ActiveLifecycle]release eglCore,but use custom MTEngine, step(1/4)"
                    : "[ActiveLifecycle]use single instance MTEngine now");
        }
        StatisticsHolder.getReporter().getRenderTimer().stop("egl_core_release");
    }

    private void deactivateRenderPartner(boolean fence) {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]start to inactive render partner");
        }
        StatisticsHolder.getReporter().getRenderTimer().start("render_partner_release");
        pipeline.setSharedContextFence(fence);
        StatisticsHolder.getReporter().getRenderTimer().stop("render_partner_release");
    }

    /**
     * When the pipeline is inactive this only changes ownership: an explicit deactivate while
     * lifecycle owns the status hands it to the explicit source, which then blocks lifecycle
     * activations. Otherwise it blocks the main thread in waitForPrepared until the current
     * activation's latch completes.
     */
    @MainThread
    public void deactivate(boolean alive, int statisticsPoint, boolean shouldFence) {
        if (CameraLog.isEnabled()) {
            logActive("[ActiveLifecycle]-------------------------inactive pipeline start,from "
                    + (alive ? "lifecycle" : "do active"));
        }
        if (!activeStatus.isActive()) {
            if (CameraLog.isEnabled()) {
                logActive("[ActiveLifecycle]inactive,but current status:" + activeStatus.toString());
            }
            if(alive==false && activeStatus.isLifecycle()) {
                activeStatus.update(false, alive);
            }
            return;
        }
        // Trace and online logging are switched on only for the span of this teardown and are both
        // turned off at its end.
        TraceLog.setEnabled(true);
        OnlineLogHelper.setEnabled(true, cameraController);
        activeCallback.onDeactivate();
        pipeline.flushFrames();
        OnlineLogHelper.f("wait_resume", 0);
        // Teardown of the input, render partner and EGL starts only after the activation has fully
        // prepared.
        waitForPrepared();
        OnlineLogHelper.e("wait_resume", 0);
        deactivateInput(alive);
        eventBus.forEachObserver(EventListenerNode.class,
                new ComponentRegistry.Callback<EventListenerNode>() {
                    @Override
                    public void accept(EventListenerNode component) {
                        component.onEventEnd(hubName, statisticsPoint);
                    }
                });
        // The fence flag is handed to the pipeline before EGL is released.
        deactivateRenderPartner(shouldFence);
        deactivateMtEngine();
        // The status is updated after teardown, so isActive stays true while teardown runs.
        activeStatus.update(false, alive);
        // Observers receive onEventEnd before teardown and onReset after the status update.
        eventBus.forEachObserver(EventListenerNode.class,
                new ComponentRegistry.Callback<EventListenerNode>() {
                    @Override
                    public void accept(EventListenerNode component) {
                        component.onReset();
                    }
                });
        OnlineLogHelper.setEnabled(false, null);
        TraceLog.setEnabled(false);
    }

    @MainThread
    public boolean isActive() {
        return activeStatus.isActive();
    }

    /**
     * False both when no default was set and after any status update, since an update clears it.
     */
    public boolean isDefaultActive(){
        return activeStatus.getDefaultActive()!=null && activeStatus.getDefaultActive();
    }

    public void registerRenderPartnerListener() {
        cameraController.addPrepareListener(renderPartnerListener);
    }

    public void unregisterListeners() {
        cameraController.removePrepareListener(renderPartnerListener);
        cameraController.getPrimaryEngine().removeEngineListener(inputListener);
        (lifecycleMode
                ? cameraController.getDefaultEngine()
                : cameraController.getRenderEngine()).removeEngineListener(lifecycleListener);
    }

    /**
     * A null argument leaves that flag unchanged, and all three null is rejected with a warning.
     * Example: (true, null, null) only marks the camera input ready, and the latch completes once
     * the producer, consumer and engine flags are also true.
     */
    public void onRenderPartnerStateChange(Boolean cameraInputPrepared, Boolean producerPrepared,
            Boolean consumerPrepared) {
        synchronized (prepareLock) {
            if (cameraInputPrepared == null
                    && producerPrepared == null
                    && consumerPrepared == null) {
                if (CameraLog.isEnabled()) {
                    warnActive(
                            "onOneRenderPartnerStateChange error,state all null!");
                }
                return;
            }
            if (cameraInputPrepared != null) {
                this.cameraInputPrepared = cameraInputPrepared;
            }
            if (producerPrepared != null) {
                this.producerPrepared = producerPrepared;
            }
            if (consumerPrepared != null) {
                this.consumerPrepared = consumerPrepared;
            }
            tryNotifyPrepareLock();
            if (this.cameraInputPrepared && this.producerPrepared && this.consumerPrepared) {
                if (CameraLog.isEnabled()) {
                    logActive(
                            "[ActiveLifecycle]RenderPartner prepare end, prepare preview step(2/4)");
                }
            }
            if ((!this.cameraInputPrepared && !this.producerPrepared
                    && !this.consumerPrepared)) {
                logActive(
                        "[ActiveLifecycle]RenderPartner stop end, stop preview step(2/4)");
            }
        }
    }

    /**
     * Both methods are called first in activate and deactivate, before any pipeline work.
     */
    public interface ActiveCallback {
        void onActivate();

        void onDeactivate();
    }

    /**
     * 因为存在do启动，需要记录当前状态才进行判断
     */
    public static class ActiveStatus{
        /**
         * Null means unset. It starts false and every update clears it to null.
         */
        private Boolean defaultActive=false;

        private boolean active;
        /**
         * Leaves 3 only through update and never returns to it.
         */
        private int statusCourse=3;//1-lifecycle 2-do 3-初始

        private final void set(boolean active,boolean enableLifecycle){
            this.active=active;
            this.statusCourse= enableLifecycle?1:2;
            this.defaultActive=null;
        }
        /**
         * The second argument is forwarded as the lifecycle flag. Callers pass alive, so true
         * records lifecycle (1) and false records an explicit request (2).
         */
        public final void update(boolean active,boolean doActive){
            set(active, doActive);
        }

        public final boolean isActive(){
            return active;
        }
        private final boolean isIdle(){
            return statusCourse==3;
        }
        public final boolean isLifecycle(){
            return statusCourse==1;
        }
        private final boolean isDoActive(){
            return statusCourse==2;
        }

        public final void setDefaultActiveValue(Boolean active){
            this.defaultActive=active;
        }

        public final Boolean getDefaultActive() {
            return defaultActive;
        }

        @Override
        public final String toString() {
            return "ActiveStatus{" +
                    "isActive=" + active +
                    ", statusCourse=" + statusCourse +
                    ", defaultActive=" + defaultActive +
                    '}';
        }
    }
}
