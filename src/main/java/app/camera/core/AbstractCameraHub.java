/*
 * Coordinates one camera hub with the other hubs that share its engine queue and common resource,
 * and decides which one of them is active at a time. The constructor picks the shared resource:
 * one restored from saved state, otherwise the builder's config, otherwise a new one holding the
 * passed engine or a newly built EngineQueue. Subclasses then customise the engine and supply the
 * pipeline. registerHub joins the shared hub list, and createRenderEngine builds the render engine
 * and its nodes. isReady and deactivate switch the active hub through activeCount and the shared
 * pendingAdds and pendingRemoves lists, calling doActive and doInactive on the flow controller.
 */
package app.camera.core;

import static app.camera.util2.CameraLog.isEnabled;
import static app.camera.util2.CameraLog.logException;
import static app.camera.util2.CameraLog.logInfo;
import static app.camera.util2.CameraLog.logVerbose;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import app.camera.engine.ImageEngineAdapter;
import app.camera.scene.PendingCallbacks;
import app.camera.scene.ResourceBinder;
import app.camera.scene.ResourceCache;
import app.camera.stage.SceneStage;
import app.camera.util.AiTextureDumper;
import app.camera.util.RenderFactoryProvider;
import app.dump.DumpCallback;
import app.dump.DumpInfo;
import app.dump.MediaDumpControl;
import app.sdk.camera.kit.core.effect.engine.hub.HubConfig;
import app.sdk.camera.kit.core.effect.engine.hub.result.HubResultListener;
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import app.sdk.camera.kit.core.effect.engine.init.RenderInitializer;
import app.input.source.SourceAttribute;
import app.input.source.SourceLifecycle;
import app.render.hook.NoOpRenderCallback;
import app.render.hook.RenderCallback.RenderStats;
import app.render.input.CameraHubPipeline;
import app.state.AppState;
import graph.nodes.Node;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import media.camera.listener.PayloadListener;
import media.camera.listener.TimestampListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.egl.queue.EngineQueue;
import render.consumer.RendererManager;
import render.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractCameraHub<BuilderType extends HubController.BuilderBase<BuilderType>>
        implements HubController {
    /**
     * Keyed by class; handed to the render factory in createRenderEngine and to the adjust stage
     * in installHubHelper.
     */
    public final Map<Class<?>, SourceAttribute> controllerMap = new HashMap<>(4);
    /**
     * registerListeners places these stages before the render engine's own stage, and
     * tailListeners after it.
     */
    public final List<RendererManager.RenderStage> headListeners = new LinkedList<>();
    public final List<RendererManager.RenderStage> tailListeners = new LinkedList<>();
    public EngineQueue cameraEngine;
    public String hubTag;
    /**
     * Set by doInactive(0), and cleared by isReady, which then activates with from = 0.
     */
    public boolean suspended;
    /**
     * When non-null, doActive starts continuous frame dumping with it and onInactive ends that
     * dumping.
     */
    public RenderStats dumpCallback;
    /**
     * 内部公共资源
     */
    public HubCommonResource hubCommonResource;
    /**
     * Activation guard: isReady refuses while it is above 0 and doInactive refuses while it is
     * below 1. setEngineActive forces it to 1 or 0, and setForeground(true) lowers it without
     * deactivating.
     */
    public int activeCount;
    /**
     * Built only in createRenderEngine when builder.autoStart is set; otherwise it stays null
     * unless assigned elsewhere.
     */
    public HubResultListener renderEngine;
    /**
     * Supplied by the subclass through createHelper; its flow controller is set up by registerHub
     * and backs isActive, isStarted and setEngineActive.
     */
    public final CameraHubPipeline engineHolder;

    /**
     * Collects the nodes of the hub.
     */
    public final NodeServer componentRegistry;

    public AbstractCameraHub(BuilderType builder,
                             EngineQueue engine,
                             Bundle savedInstanceState) {
        hubTag = builder.hub.getName();
        componentRegistry = builder.hub;
        // Try to get a valid shared resource object from the savedInstanceState.
        HubCommonResource common = null;
        // A resource cached under "common_resource" is reused only when the saved bundle names
        // that key.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("common_resource")) {
            common = (HubCommonResource) ResourceCache.getInstance().getResource("common_resource", savedInstanceState);
        }
        // After getting the shared resource from savedInstanceState, it is immediately stale.
        ResourceCache.getInstance().removeResource("common_resource");
        // A restored resource takes precedence over any config already set on the builder.
        if (common != null) {
            builder.config = common;
        }
        // With a shared resource, the engine comes from that resource and the engine argument is
        // ignored.
        if (builder.config != null) {
            hubCommonResource = builder.config;
            cameraEngine = hubCommonResource.getEngine();
            if (isEnabled()) {
                logVerbose(getTag(), "use common resource engine");
            }
        } else {
            // With no shared resource, a fresh one is made. Its engine is the passed one if
            // present, otherwise a new EngineQueue whose single-thread flag comes from
            // builder.enabled.
            hubCommonResource = new HubCommonResource();

            if (engine != null) {
                cameraEngine = engine;
                if (isEnabled()) {
                    logVerbose(getTag(), "use set engine");
                }
            } else {
                if (isEnabled()) {
                    logVerbose(getTag(), "use create engine");
                }
                EngineQueue.BuilderBase<EngineQueue.Builder> builder1 = new EngineQueue.Builder();
                builder1.setForceSingleThread(builder.enabled);
                cameraEngine = ((EngineQueue.Builder) builder1).build();
            }

            // Storing the environment and engine here lets any hub later given this resource reuse
            // both.
            hubCommonResource.setSharedEerInfo(new MaterialEnvironment());
            hubCommonResource.setEngine(cameraEngine);
        }

        if (isEnabled()) {
            logVerbose(getTag(), "engine is single t:" + (cameraEngine == null ? "null" : cameraEngine.isForceSingleThread()));
        }

        // The subclass hook may swap the engine after it was stored, so hubCommonResource keeps
        // the engine from before this call.
        cameraEngine = customizeEngine(builder, cameraEngine);

        // Runs inside the base constructor, so subclass field initialisers have not yet run when
        // createHelper executes.
        engineHolder = createHelper(builder);

        // The binder gets the shared hub list, this hub and the resource.
        componentRegistry.addNode(new ResourceBinder(hubCommonResource.getHubList(), this,
                hubCommonResource));
    }

    /**
     * @return hub的tag
     */
    public String getTag() {
        return hubTag;
    }

    public EngineQueue customizeEngine(BuilderType builder,
                                       EngineQueue engine) {
        // Default hook returns the engine unchanged.
        return engine;
    }

    public abstract void onCreateHub(@Nullable Bundle savedInstanceState);

    public void removeResource(String key) {
        // Works on the shared map, so the change is seen by every hub holding the same
        // HubCommonResource.
        hubCommonResource.getControllerMap().remove(key);
    }

    public void putResource(String key, Object value) {
        hubCommonResource.getControllerMap().put(key, value);
    }

    public void createHub(@Nullable Bundle savedInstanceState) {
        onCreateHub(savedInstanceState);
    }

    /**
     * 对内部创建了engine dump
     */
    @Override
    public void dump() {
        // Clears earlier quick-dump files, then binds with a null callback so dumps go only to
        // MediaDumpControl.
        MediaDumpControl.clearQuickDumpFiles(AppState.getInstance().getContext());
        bindFrameListener(null);
    }

    public final void endDumpFrameContinues() {
        if (isEnabled()) {
            logVerbose(getTag(), "doEndDumpFrameContinues");
        }
        final int hubType = getHubType();
        // Resets the dump cache for this hub type, then swaps in a no-op callback unless one is
        // already there.
        MediaDumpControl.getInstance().getCache(hubType).reset();
        if (!(MediaDumpControl.getInstance().getCache(hubType) instanceof NoOpRenderCallback)) {
            MediaDumpControl.getInstance().setCache(hubType, new NoOpRenderCallback());
        }
    }

    public final void startDumpFrameContinues(RenderStats dumpCallback) {
        // A null callback leaves dumping untouched; doActive relies on this when dumpCallback is
        // unset.
        if (dumpCallback == null) {
            return;
        }
        if (isEnabled()) {
            logVerbose(getTag(), "doStartDumpFrameContinues");
        }
        final int hubType = getHubType();
        // Reuses an existing AiTextureDumper for this hub type and creates one only when another
        // kind is cached.
        if (!(MediaDumpControl.getInstance().getCache(hubType) instanceof AiTextureDumper)) {
            MediaDumpControl.getInstance().setCache(hubType, new AiTextureDumper(AppState.getInstance().getContext(), hubType));
        }
        MediaDumpControl.getInstance().getCache(hubType).reportStats(dumpCallback);
    }

    public final void installHubHelper() {
        // If the factory returns no stage, nothing is installed; otherwise the stage is wired to
        // this hub, its attributes, hub type and node registry.
        SceneStage adjust = new FeatureFactory().createAdjustUi();
        if (adjust != null) {
            adjust.handle(this);
            adjust.setAttributes(controllerMap);
            adjust.setSourceIndex(getHubType());
            adjust.setPipeline(componentRegistry);
            adjust.getAttribute();
        }
    }

    public void registerHub() {
        // The flow controller must exist before anything calls isActive, isStarted or
        // setEngineActive on this hub.
        engineHolder.initActiveManager(getSourceLifecycle());
        // The hub activates itself only when no hub already in pendingAdds is active or started.
        // For the first hub the list is empty, so setEngineActive(true) sets activeCount to 1 and
        // the hub is put into pendingRemoves.
        PendingCallbacks listManager = hubCommonResource.getHubList();
        boolean needActive = true;
        if (listManager.pendingAdds.size() != 0) {
            for (int i = 0; i < listManager.pendingAdds.size(); i++) {
                if (listManager.pendingAdds.get(i).isActive() ||
                        listManager.pendingAdds.get(i).isStarted()) {
                    needActive = false;
                    break;
                }
            }
        }
        if (needActive) {
            setEngineActive(true);
            // Being in pendingRemoves makes a later isReady on this hub take the from = -1 path.
            listManager.pendingRemoves.add(this);
        }
        notifyEngineReady();
        // Added after the scan, so the scan never sees this hub itself.
        listManager.pendingAdds.add(this);
    }

    public void notifyEngineReady() {
        // No-op until createRenderEngine has produced a render engine.
        HubResultListener engine = renderEngine;
        if (engine != null) {
            engine.onAddedToHub();
        }
    }

    /** Running: set to take the engine when the host screen starts, not yet activated. */
    @MainThread
    public boolean isStarted() {
        return engineHolder.getFlowController().isDefaultActive();
    }

    public abstract SourceLifecycle getSourceLifecycle();

    public abstract boolean isQueueOptEnabled(BuilderType builder);

    public abstract boolean isGyroscopeSupported();

    public abstract boolean isArCoreSupported(BuilderType builder);

    public abstract int getHubType();

    public abstract int getRenderMode(BuilderType builder);

    public void createRenderEngine(BuilderType builder) {
        // The pipeline node is registered before the render engine and its child nodes.
        componentRegistry.addNode(engineHolder);
        ImageEngineAdapter eglEngine = new ImageEngineAdapter(cameraEngine);
        if (builder.autoStart) {
            Integer ratioType = getFrameResolutionRatio(builder);
            Map<Class<?>, SourceAttribute> map = controllerMap;
            MaterialEnvironment sharedEerInfo =
                    hubCommonResource.getSharedEerInfo();
            RenderInitializer renderSource = builder.renderInitializer;
            HubResultListener tmpRenderEngine = null;
            HubConfig renderFactory;
            // A factory failure is logged and reported, and leaves renderEngine null instead of
            // throwing.
            try {
                renderFactory = RenderFactoryProvider.create();
            } catch (Exception e) {
                logException(getTag(), e);
                OnlineLogHelper.reportException(e);
                renderFactory = null;
            }
            if (renderFactory != null) {
                renderFactory.setContext(AppState.getInstance().getContext());
                renderFactory.setRenderEglContext(eglEngine);
                renderFactory.setRenderInitializer(renderSource);
                renderFactory.setHubTag(getTag());
                renderFactory.setHubType(getHubType());
                renderFactory.setSharedEERenderInfo(sharedEerInfo);
                renderFactory.setControllerMap(map);
                renderFactory.setLoadMaterialMode(getLoadMaterialMode(builder));
                renderFactory.setFrameResolutionRatioType(ratioType);
                renderFactory.setControllerQueueOptType(isQueueOptEnabled(builder));
                renderFactory.setIsSupportGyroscopeSensor(isGyroscopeSupported());
                renderFactory.setIsSupportArCore(isArCoreSupported(builder));
                renderFactory.setRenderMode(getRenderMode(builder));
                tmpRenderEngine = (HubResultListener) renderFactory.create();
            }
            // Overwrites any earlier render engine, even with null.
            renderEngine = tmpRenderEngine;
        }
        componentRegistry.addNode(renderEngine);
        ArrayList<Node> nodes = new ArrayList<>();
        HubResultListener engine = renderEngine;
        if (engine != null) {
            // The engine fills this list, and every node in it is then registered in order.
            engine.setNodes(nodes);
        }
        for (int i = 0; i < nodes.size(); i++) {
            componentRegistry.addNode(nodes.get(i));
        }
        installHubHelper();
    }

    @MainThread
    public void setEngineActive(boolean isActive) {
        // Sets the flow controller's default-active flag and resets activeCount to exactly 1 or 0,
        // whatever it was before.
        engineHolder.getFlowController().setDefaultActive(isActive);
        activeCount = isActive ? 1 : 0;
    }

    @Override
    public final boolean isReady() {
        // Activation protocol. Example: hub A is active with count 1 and sits in pendingRemoves,
        // and hub B calls this. B's count goes from 0 to 1. The scan finds A at index 0, so oldHub
        // = 0. B is neither suspended nor in pendingRemoves, so it is added and from stays 1. Then
        // A.doInactive(1) runs, followed by B.doActive(1).
        long startDoActive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[ActiveLifecycle]active,mActiveCount:" + activeCount);
        }
        if (activeCount > 0) {
            if (isEnabled()) {
                logVerbose(getTag(), "[ActiveLifecycle]doActive too many times,mActiveCount:" + activeCount);
            }
            return false;
        }
        activeCount++;
        PendingCallbacks listManager = hubCommonResource.getHubList();
        int oldHub = -1;
        // Other hubs that are only started, not active, lose their default-active flag. Among
        // active ones, the last index wins.
        for (int i = 0; i < listManager.pendingAdds.size(); i++) {
            if (this == listManager.pendingAdds.get(i)) {
                continue;
            }
            if (listManager.pendingAdds.get(i).isActive()) {
                if (oldHub >= 0) {
                    if (isEnabled()) {
                        logInfo("HubListManager", "there are more than 1 active hubs in the hubList,last active hub index:"
                                + oldHub + ",current index:" + i);
                    }
                }
                oldHub = i;
            } else if (listManager.pendingAdds.get(i).isStarted()) {
                listManager.pendingAdds.get(i).setEngineActive(false);
            }
        }

        // from is 1 for a normal switch, 0 when resuming after deactivate, and -1 when this hub
        // was already in pendingRemoves, for example marked there by registerHub.
        int from = 1;
        if (isSuspended()) {
            setSuspended(false);
            from = 0;
        } else if (listManager.pendingRemoves.contains(this)) {
            // On the -1 path, the outgoing active hub is taken out of pendingRemoves, with its
            // index checked against the list size first.
            if (oldHub >= 0) {
                if (listManager.pendingAdds.size() > oldHub) {
                    listManager.pendingRemoves.remove(listManager.pendingAdds.get(oldHub));
                }
            }
            from = -1;
        } else {
            listManager.pendingRemoves.add(this);
        }

        if (oldHub >= 0) {
            // The old hub is deactivated before this one activates.
            listManager.pendingAdds.get(oldHub).doInactive(from);
        }
        doActive(from);
        if (isEnabled()) {
            logVerbose(getTag(), "active time duration:" + Clock.formatDuration(Clock.now() - startDoActive));
        }
        return true;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Passes the engine and the frame timestamp to the registered listeners.
     */
    public void dispatchFrame(long packet) {
        // Registry observers that take payloads receive the engine, then observers from the
        // subclass's getNodeServer receive the timestamp. CameraHubBuilder.build calls this with
        // its createdAt value.
        ArrayList<CameraFeature> payloads = componentRegistry.getObserverList();
        for (int i = 0; i < payloads.size(); i++) {
            CameraFeature payload = payloads.get(i);
            if (payload instanceof PayloadListener) {
                ((PayloadListener) payload).onPayloadReceived(cameraEngine);
            }
        }
        ArrayList<CameraFeature> observers = getNodeServer().getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof TimestampListener) {
                ((TimestampListener) observers.get(i)).onTimestamp(packet);
            }
        }
    }

    public abstract int getLoadMaterialMode(BuilderType builder);

    /**
     * 切换离开相机操作处理
     */
    @Override
    public final boolean deactivate() {
        // Passing 0 marks the hub suspended, so the next isReady resumes it with from = 0.
        return doInactive(0);
    }

    public void registerListeners() {
        // Order is head stages, then the render engine's stage if any, then tail stages. Effects
        // are set only when at least one stage exists.
        List<RendererManager.RenderStage> list = new LinkedList<>();
        list.addAll(headListeners);
        if (renderEngine != null) {
            RendererManager.RenderStage listener =
                    renderEngine.getRenderStage();
            if (listener != null) {
                list.add(listener);
            }
        }
        list.addAll(tailListeners);
        if (!list.isEmpty()) {
            engineHolder.setEffects(list.toArray(new RendererManager.RenderStage[1]));
        }
    }

    public abstract NodeServer getNodeServer();

    public void doActive(int from) {
        // A no-op when dumpCallback is null.
        startDumpFrameContinues(dumpCallback);
        long startDoActive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[ActiveLifecycle]doActive");
        }
        engineHolder.getFlowController().activate(false, from);
        long endDoActive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[ActiveLifecycle]active cost time:" + Clock.formatDuration(endDoActive - startDoActive));
        }
    }

    public final boolean doInactive(int toHub) {
        long startDoInactive = Clock.now();
        // The suspended flag is set even when the count guard below rejects the call.
        if (toHub == 0) {
            suspended = true;
        }
        if (isEnabled()) {
            logVerbose(getTag(), "[ActiveLifecycle]inactive,mActiveCount:" + activeCount + "，" + Thread.currentThread().getName());
        }
        if (activeCount < 1) {
            if (isEnabled()) {
                logVerbose(getTag(), "[ActiveLifecycle]doInactive too many times,mActiveCount:" + activeCount);
            }
            return false;
        }
        activeCount--;

        onInactive(toHub);
        long endDoInactive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[ActiveLifecycle]inactive cost time:" + Clock.formatDuration(endDoInactive - startDoInactive));
        }
        return true;
    }

    public void onInactive(int from) {
        // Finishes any pending picture result report before the flow controller deactivates with
        // the given origin value.
        CameraReporter reporter = StatisticsHolder.getReporter()
                .get(CameraReporter.class);
        if (reporter != null) {
            reporter.finishTakePictureResult();
        }
        long startDoInactive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[SharedResourceInMultiHub]doInactive");
        }
        engineHolder.getFlowController()
                .deactivate(false, from, true);
        long endDoInactive = Clock.now();
        if (isEnabled()) {
            logVerbose(getTag(), "[lifecycle]inactive cost time:" + Clock.formatDuration(endDoInactive - startDoInactive));
        }
        // Ends continuous dumping only if doActive could have started it.
        if (dumpCallback != null) {
            endDumpFrameContinues();
        }
    }

    @Override
    public boolean setForeground(boolean hidden) {
        if (isEnabled()) {
            logVerbose(getTag(), "onHiddenChanged,hidden:" + hidden);
        }
        // The parameter means hidden: false runs the full isReady activation, while true only
        // lowers activeCount, floored at 0, and always returns true.
        if (!hidden) {
            return isReady();
        } else {
            if (isEnabled()) {
                logVerbose(getTag(), "onHiddenChanged hidden true,mActiveCount:" + activeCount);
            }
            if (activeCount > 0) {
                activeCount--;
            }
            return true;
        }
    }

    @Override
    @MainThread
    public boolean isActive() {
        return engineHolder.getFlowController().isActive();
    }

    @Override
    public HubCommonResource getConfig() {
        // A missing or released resource is only logged; the same reference is still returned.
        if (hubCommonResource == null ||
                hubCommonResource.getSharedEerInfo().isReleased()) {
            if (isEnabled()) {
                logInfo(getTag(), "getHubCommonResource error,current resource has released");
            }
        }
        return hubCommonResource;
    }

    public abstract CameraHubPipeline createHelper(BuilderType builder);

    /**
     * Registers dump callbacks on the render engine and the pipeline.
     */
    public void bindFrameListener(final DumpCallback callback) {
        // Both wrappers first write the dump through MediaDumpControl under this hub type, then
        // forward it to the callback when one was given.
        if (renderEngine != null) {
            renderEngine.dump(new DumpCallback() {
                @Override
                public void dump(DumpInfo info) {
                    MediaDumpControl.getInstance().dump(AppState.getInstance().getContext(), getHubType(), info);
                    DumpCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.dump(info);
                    }
                }
            });
        }
        CameraHubPipeline cat = engineHolder;
        if (cat != null) {
            cat.attachMetadata(new DumpCallback() {
                @Override
                public void dump(DumpInfo info) {
                    MediaDumpControl.getInstance().dump(AppState.getInstance().getContext(), getHubType(), info);
                    DumpCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.dump(info);
                    }
                }
            });
        }
    }

    /**
     * The possibly null ratio type is passed unchanged to the render factory.
     */
    @Nullable
    public abstract Integer getFrameResolutionRatio(BuilderType builder);

}
