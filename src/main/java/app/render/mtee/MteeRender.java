/*
 * Runs one hub of an effect engine: it gets or shares an MTEEInterface, feeds it per-frame data,
 * pushes edited effect, option and config parameters, loads materials, and draws each frame into a
 * texture. Hubs that share one MaterialEnvironment share its material config, parameter holder,
 * frame data, layer manager, device hardware data and a single engine interface, which onStart and
 * onRelease reference-count. Edits made between frames go into sync wrappers that are marked
 * unsynced. Each renderToTexture call then applies pending materials, flushes those wrappers,
 * recomputes the data requirement, sets the native data and draws. Material tasks that arrive
 * before the GL resources exist wait in pendingTasks until onStart drains them.
 */
package app.render.mtee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.render.ee.init.MTEEInitJob;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.callback.MTEECallback;
import com.renvozo.mtee.data.MTEEDeviceHardwareData;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.data.MTEEFrameData;
import com.renvozo.mtee.data.MTEEImageData;
import com.renvozo.mtee.option.MTEEOptionParams;
import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtee.utils.ColorThief;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTAiEngine;
import com.renvozo.mtlab.MTAiInterface.common.DeviceInfo;

import ai.detect.DetectParams;
import app.media.camera.core.engine.device.DeviceGradeInfo;
import app.sdk.camera.kit.core.effect.engine.hub.BaseHub;
import app.sdk.camera.kit.core.effect.engine.hub.EffectParamsHolder;
import app.sdk.camera.kit.core.effect.engine.hub.HubConfig;
import app.sdk.camera.kit.core.effect.engine.hub.result.HubResultListener;
import app.sdk.camera.kit.core.effect.engine.frame.FrameData;
import app.sdk.camera.kit.core.effect.engine.frame.SourceUtils;
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import app.ar.touch.ArCoreTouchHandler;
import app.ar.callback.EffectParamsCallback;
import app.ar.callback.MaleMakeupCallback;
import app.ar.callback.OptionParamsCallback;
import app.ar.callback.DataRequireCallback;
import app.ar.component.AnimalComponent;
import app.ar.component.ArCoreComponent;
import app.ar.component.BaseArComponent;
import app.ar.component.BodyComponent;
import app.ar.component.VelneVioComponent;
import app.ar.component.ComponentRuntime;
import app.ar.component.DataPipeline;
import app.media.camera.core.engine.hub.mtee.component.Dl3dComponent;
import app.ar.component.EyelidComponent;
import app.ar.component.FaceComponent;
import app.ar.component.HandComponent;
import app.ar.component.NailComponent;
import app.ar.component.SegmentComponent;
import app.ar.component.ShoulderComponent;
import app.ar.component.WrinkleComponent;
import effect.controller.gem.GemController;
import effect.initializer.Initializer;
import app.ar.listener.ArDataListener;
import material.loader.impl.AbsMaterialLoader;
import material.loader.impl.BatchMaterialLoader;
import material.loader.impl.RestoreBatchLoader;
import material.loader.impl.MaterialAppliedResultSyncPath;
import material.loader.impl.SyncMaterialLoader;
import effect.params.DataRegistry;
import effect.params.EffectParamsSync;
import effect.params.EngineParams;
import effect.params.EngineParamsFactory;
import effect.params.FaceIdParamsSync;
import effect.params.MaleMakeupSync;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;
import effect.params.OptionParamsSync;
import effect.params.PublicConfigSync;
import effect.params.PublicConfigWriter;
import text.component.TextComponent;
import app.layer.control.LayerManager;
import app.touch.EffectListener;
import app.touch.ItemSelectionListener;
import app.touch.TouchEventObserver;
import engine.render.support.ArCoreAvailability;
import engine.render.support.DisplayRotation;
import engine.render.support.FrameCountOverlay;
import engine.render.support.MteeDataDebugger;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.CameraStateListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import app.state.AppState;
import app.camera.util2.CameraLog;
import app.camera.util2.ComponentRegistry;
import app.runtime.task.Task;
import render.util.ImageDebug;
import app.common.text.Constants;
import g.p.g.p.t.buffer.state.ByteImage;
import render.consumer.RendererManager.RenderStage;
import app.input.source.InputSource;
import app.camera.diagnostics.StatisticsHolder;
import app.dump.DumpCallback;
import app.dump.ErrorInfo;
import app.dump.MediaDumpControl;
import app.render.hook.RenderKeys;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own HubResultListener, so detection results come back through onDetectResult for
 * color correction. As a NodeProvider it hands its graph nodes out through collectNodes and
 * setNodes.
 */
public class MteeRender extends BaseHub<Object, HubResultListener<MTFaceResult>> implements HubResultListener<MTFaceResult>, NodeProvider {

    /**
     * Holds the last requirement worked out by applyDataRequire. It is null until the first call
     * and again after destroyInterface. updateTouchListeners reads it to push touch state at once.
     */
    public volatile MTEEDataRequire dataRequire;
    public TextComponent textComponent;
    /**
     * Keyed by the category passed to createComponent, plus key 3 for the ArCoreComponent when
     * ARCore is available. A HashMap keeps no insertion order, so forEachComponent visits
     * components in no fixed order.
     */
    public final Map<Integer, BaseArComponent> componentMap = new HashMap<>(16);
    public final MTEEDeviceHardwareData deviceHardware;
    public FrameCountOverlay frameCountOverlay;
    public MTEEInterface mteeInterface;
    /**
     * Written by setEngineParams. getEngineParams hands out a clone, never this instance.
     */
    public volatile EngineParams engineParams;
    /**
     * Taken from the environment when another hub already made one, so all hubs edit the same
     * wrappers. Reads and writes are guarded by lock.
     */
    public final EffectParamsHolder<EffectParamsSync, OptionParamsSync, PublicConfigSync, MaleMakeupSync> effectParamsHolder;
    @NonNull
    public final MaterialEnvironment environment;
    /**
     * Only the first hub to start passes this to MTEEManager.createInterface. Later hubs reuse
     * that shared interface.
     */
    public int interfaceType = 3;
    public final String hubTag;
    public int hubType;
    public long timestamp;
    /**
     * isHubActive ignores this flag while forceActive is true.
     */
    public final AtomicBoolean active = new AtomicBoolean();
    /**
     * Mode 0 applies pending materials inside every renderToTexture call. Mode 1 applies them only
     * from the task queued when a load completes.
     */
    public final int loadMaterialMode;
    /**
     * Starts true, so isHubActive returns true whatever active holds until this is cleared.
     */
    public boolean forceActive = true;
    public ColorThief colorThief;
    public GemController gemController;
    public AtomicBoolean touchRequired = new AtomicBoolean();
    public AtomicBoolean touchFlush = new AtomicBoolean();
    public boolean arCoreSupported = false;
    public boolean arCoreAvailable = false;
    public ArCoreTouchHandler arCoreTouchHandler;
    public DataPipeline dataPipeline;

    //gyroscope
    public SensorManager sensorManager;
    public Sensor gyroSensor;

    /**
     * Engine tag read in applyEffect and compared with the environment's tag to choose between
     * rebuilding and refreshing the text layers.
     */
    public long lastTag = Long.MIN_VALUE;
    /**
     * Copied from the data requirement in applyDataRequire. These two flags decide whether gray or
     * color images are pushed into imageData and handed to the engine.
     */
    public boolean sourceGray = false;
    public boolean sourceColor = false;

    /**
     * Guards effectParamsHolder edits in editParams, flushParams and applyEffect, so the render
     * side never syncs a wrapper that a caller is still filling in.
     */
    public final Object lock = new Object();
    /**
     * Filled by changeMaterial's isCurrentTask while initialized is false. onStart resubmits these
     * tasks in order and then clears the list.
     */
    public final List<Task> pendingTasks = new ArrayList<>();
    public boolean soundEnabled = true;

    @NonNull
    public final CameraCallbackHandler cameraHandler;
    public final MaterialLoader materialLoader;
    public Initializer initializer;
    /**
     * Set true at the end of onStart and false in onRelease or destroyInterface. Most engine calls
     * return early while it is false.
     */
    public volatile boolean initialized;
    /**
     * Set when flushParams pushes unsynced global params. renderToTexture clears it after writing
     * one config dump.
     */
    public boolean paramsApplied;
    public boolean beautyMultiFace;
    /**
     * While true, camera frames that are not pending get frame type 3 in updateFrameData instead
     * of 0.
     */
    public volatile boolean frameTypeOverride = false;
    /**
     * Set by onCaptureFrame only while autoStopPreview is on. Together they make renderToTexture
     * return the source texture until onPreviewStart clears both.
     */
    public volatile boolean captureStopped = false;
    /**
     * captureframe后是否停止EE渲染，默认false
     */
    public volatile boolean autoStopPreview = false;
    public final ComponentRuntime componentRuntime = new ComponentRuntime();

    public final AbsMaterialLoader loader;

    public final MTEEFrameData frameData;
    public final TouchEventObserver touchObserver = new TouchEventObserver();

    public String dodgeBurnModelPath = null;//加光加黑使用
    public Integer dodgeBurnEffectType = null;//加光加黑使用
    public Integer dodgeBurnDeviceType = null;//加光加黑使用
    /**
     * Shared through DataRegistry, so gray and color pushes from any caller land in the same image
     * list. renderToTexture resets it after handing it to the engine.
     */
    public final MTEEImageData imageData = (MTEEImageData) DataRegistry.getInstance().getData(MTEEImageData.class);
    /**
     * Starts as "NONE". Only the value "image" changes behaviour: capture data requirements, image
     * frame types and immediate param flushing.
     */
    public String sourceType = "NONE";
    public boolean useFrameOpt = true;
    public final int renderMode;//渲染模式

    public Controller controller;
    /**
     * Holds the inverse of hubConfig.isControllerQueueOptType(). When true, postControllerTask
     * uses enqueueTask and isControllerActive checks isQueueRunning.
     */
    public final boolean controllerQueueOpt;
    /**
     * Set by onPreviewStart so the next rendered frame tells the engine its input is not
     * continuous.
     */
    public volatile boolean streamReset;

    public final boolean gyroSupported;
    /**
     * Combined with the aspect ratio type in updateFrameData to give the frame resolution code
     * sent to the engine.
     */
    public volatile int rotation;

    public final SoundController soundController = new SoundController();

    /**
     * The order of steps matters here. Shared environment objects must exist before the loader
     * wraps them, and initComponents must run before textComponent and gemController are used for
     * the layer manager.
     */
    public MteeRender(HubConfig hubConfig) {
        super(hubConfig);
        MTEEInitJob.init();
        renderMode = hubConfig.getRenderMode();
        gyroSupported = hubConfig.isSupportGyroscopeSensor();
        arCoreSupported = hubConfig.isSupportArCore();
        // The controller flag and the loaders' boolean argument both take !isQueueType, so they
        // always agree.
        boolean isQueueType = hubConfig.isControllerQueueOptType();
        if (isQueueType) {
            controllerQueueOpt = false;
            controller = new OptQueueController(this);
        } else {
            controllerQueueOpt = true;
            controller = new OptQuickController(this);
        }
        initializer = (Initializer) hubConfig.getRenderInitializer();
        environment = hubConfig.getSharedEERenderInfo();
        loadMaterialMode = hubConfig.getLoadMaterialMode();
        hubTag = hubConfig.getHubTag();
        hubType = hubConfig.getHubType();
        // Cached so that onStart can pass the dodge-burn settings to a freshly created interface.
        // Each one is only sent when it is non-null.
        if (initializer != null) {
            dodgeBurnModelPath = initializer.getTag();
            dodgeBurnEffectType = initializer.getPrimaryId();
            dodgeBurnDeviceType = initializer.getSecondaryId();
        }
        // Publishes the controller in the config's controller map under the Controller class key.
        hubConfig.getControllerMap().put(Controller.class, controller);

        // Makes sure a MaterialConfig exists, because onStart copies it to restore materials and
        // destroyInterface resets it.
        if (environment.getMaterialConfig() == null) {
            environment.setMaterialConfig(new MaterialConfig());
        }

        if (environment.getEffectParamsHolder() != null) {
            effectParamsHolder = (EffectParamsHolder<EffectParamsSync, OptionParamsSync, PublicConfigSync, MaleMakeupSync>) environment.getEffectParamsHolder();
        } else {
            effectParamsHolder = new EffectParamsHolder<>();
            environment.setEffectParamsHolder(effectParamsHolder);
        }

        if (environment.getFrameData() != null) {
            frameData = (MTEEFrameData) environment.getFrameData();
        } else {
            frameData = new MTEEFrameData();
            environment.setFrameData(frameData);
        }
        // The first hub picks the shared loader kind: initializer stage 2 gets a
        // BatchMaterialLoader, and any other stage or no initializer gets
        // MaterialAppliedResultSyncPath. Later hubs reuse whatever is stored in the environment.
        if (environment.getMaterialLoader() == null) {
            if(initializer != null && initializer.getStage() == 2) {
                materialLoader = new BatchMaterialLoader();
            }else {
                materialLoader = new MaterialAppliedResultSyncPath();
            }
            environment.setMaterialLoader(materialLoader);
        } else {
            materialLoader = (MaterialLoader) environment.getMaterialLoader();
        }
        // Wraps the shared loader in a per-hub AbsMaterialLoader bound to this hubTag and task
        // queue. The batch kind gets the restore-batch wrapper, and every other kind is cast to
        // the sync path.
        if(materialLoader instanceof BatchMaterialLoader) {
            loader = new RestoreBatchLoader(hubTag, !isQueueType, (BatchMaterialLoader) materialLoader, environment, taskQueue);
        }else {
            loader = new SyncMaterialLoader(hubTag, !isQueueType, (MaterialAppliedResultSyncPath) materialLoader, environment, taskQueue);
        }

        initComponents();

        // Reuses the environment's layer manager if one exists. Otherwise this hub publishes its
        // own text model as the shared one. When hubType is 1 the orientation is fixed to
        // ROTATION_90 instead of being read from the manager.
        if (environment.getLayerManager() != null) {
            LayerManager layerManager = (LayerManager) environment.getLayerManager();
            int orientation;
            if(!isSingleHubType()){
                orientation = layerManager.getOrientation();
            }else {
                orientation = Surface.ROTATION_90;
            }
            textComponent.attachModel(layerManager, orientation);
            gemController.bind(this);
        } else {
            LayerManager manager = textComponent.getModel();
            int orientation;
            if(!isSingleHubType()){
                orientation = manager.getOrientation();
            }else {
                orientation = Surface.ROTATION_90;
            }
            textComponent.attachModel(manager, orientation);
            environment.setLayerManager(textComponent.getModel());
            gemController.bind(this);
        }
        // Device hardware data is shared in the same way, so gyroscope and orientation values
        // written by one hub are seen by all.
        if (environment.getDeviceHardware() != null) {
            deviceHardware = (MTEEDeviceHardwareData) environment.getDeviceHardware();
        } else {
            deviceHardware = new MTEEDeviceHardwareData();
            environment.setDeviceHardware(deviceHardware);
        }
        // Touch events seen by the observer go to the text component.
        touchObserver.setListener(textComponent);
        if (initializer != null) {
            initializer.bind(this, hubTag);
        }
        // Created last because it receives the fully built render. Its effect config is passed to
        // componentRuntime as the device info.
        cameraHandler = new CameraCallbackHandler(this);
        componentRuntime.setDeviceInfo(cameraHandler.getEffectConfig());
    }

    public void setUseFrameOpt(boolean needOPT) {
        this.useFrameOpt = needOPT;
    }

    /**
     * Adds the ARCore touch handler only when ARCore was found available, then the pipeline, touch
     * observer and gem controller, then every component in map order. The raw List cast lets
     * BaseArComponent values go into the Node list.
     */
    @Override
    public void collectNodes(@NonNull List<Node> outEffectConfig) {
        if (arCoreAvailable) {
            outEffectConfig.add(arCoreTouchHandler);
        }
        outEffectConfig.add(dataPipeline);
        outEffectConfig.add(touchObserver);
        outEffectConfig.add(gemController);
        for (Map.Entry<Integer, BaseArComponent> entry : componentMap.entrySet()) {
            ((List) outEffectConfig).add(entry.getValue());
        }
    }

    @Override
    public void setNodes(List<Node> outEffectConfig) {
        outEffectConfig.add(cameraHandler);
    }

    /**
     * Also passes the params to componentRuntime as its source data, so components see the same
     * scene params.
     */
    public void setEngineParams(EngineParams engineParams) {
        this.engineParams = engineParams;
        componentRuntime.setSourceData(engineParams);
    }

    /**
     * Reads the volatile field once, so a concurrent setEngineParams cannot swap it between the
     * null check and the clone. Returns null when nothing is set or cloning fails, and logs the
     * failure.
     */
    public EngineParams getEngineParams() {
        EngineParams current = engineParams;
        EngineParams copied = null;
        if (current != null) {
            try {
                copied = (EngineParams) current.clone();
            } catch (CloneNotSupportedException e) {
                CameraLog.logException("MTEERender", e);
                return null;
            }
        }
        return copied;
    }

    /**
     * Takes the DataPipeline and TextComponent from the initializer's pending items. If an item
     * type appears more than once, the later one wins. Any of the three collaborators still
     * missing afterwards is created with defaults, so none are null after this.
     */
    public final void initFromList(List<Object> pendingItems) {
        int index;
        if (pendingItems != null) {
            for (index = 0; index < pendingItems.size(); index++) {
                if (pendingItems.get(index) instanceof DataPipeline) {
                    dataPipeline = (DataPipeline) pendingItems.get(index);
                } else if (pendingItems.get(index) instanceof TextComponent) {
                    textComponent = (TextComponent) pendingItems.get(index);
                }
            }
        }
        if (dataPipeline == null) {
            dataPipeline = new DataPipeline();
        }
        if (textComponent == null) {
            textComponent = new TextComponent(this, hubTag);
        }
        if (gemController == null) {
            gemController = new GemController();
        }
    }

    /**
     * Calls setTorchEnabled with the given value on every observer that is a CameraStateListener.
     * applyDataRequire passes touchRequired ORed with the engine's requireTouchListener.
     */
    public final void setTouchEnabledForListeners(boolean enabled) {
        NodeServer server = getServer();
        ArrayList<CameraFeature> listeners = server.getObserverList();
        for (int index = 0; index < listeners.size(); index++) {
            if (listeners.get(index) instanceof CameraStateListener) {
                ((CameraStateListener) listeners.get(index)).setTorchEnabled(enabled);
            }
        }
    }

    /**
     * Gives each EffectListener on the server the DataRegistry entries for the data classes it
     * declares. This runs once per rendered frame and does nothing without a server.
     */
    public final void syncEffectListeners() {
        NodeServer server = getServer();
        if (server == null) {
            return;
        }
        ArrayList<CameraFeature> listeners = server.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            CameraFeature item = listeners.get(i);
            if (item instanceof EffectListener) {
                EffectListener effectListener = (EffectListener) item;
                List dataClasses = effectListener.getDataClasses();
                effectListener.onDataReady(DataRegistry.getInstance().getDataList(dataClasses));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    /**
     * Runs as a task, and the flag is only recorded when an interface exists at that time.
     * editParams reads it only for a log line.
     */
    public void setEnableCompactBeautyMultiFace(final boolean enable) {
        submitTask(new Task("setEnableCompactBeautyMultiFace") {
            @Override
            public void execute() {
                if (mteeInterface != null) {
                    beautyMultiFace = enable;
                    mteeInterface.setEnableCompactBeautyMultiFace(enable);
                }
            }
        });
    }

    /**
     * Returns null when no interface is bound. Dumps pass mode -1L.
     */
    public String dumpConfigString(long mode) {
        if(mteeInterface != null) {
            return mteeInterface.dumpConfig(mode);
        }
        return null;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTouchListenerRequired(boolean required) {
        touchRequired.set(required);
    }

    public void setTouchFlushEnabled(boolean required) {
        touchFlush.set(required);
    }

    /**
     * The ARCore handler is updated only when ARCore was found available, because it is never
     * created otherwise.
     */
    public void updateViewBounds(Rect viewBounds, Rect screenBounds) {
        touchObserver.setBounds(viewBounds);
        if (arCoreAvailable) {
            arCoreTouchHandler.updateViewSize(viewBounds);
        }
    }

    /**
     * An initializer extra config registered for the category replaces the built-in component.
     * Without one, the switch picks the class. For example, createComponent(5) stores a
     * FaceComponent under key 5, while createComponent(2) matches no case and adds nothing.
     */
    public final void createComponent(int category) {
        BaseArComponent component = null;
        if (initializer != null && initializer.getExtraConfigs().containsKey(category)) {
            component = (BaseArComponent) initializer.getExtraConfigs().get(category);
        } else {
            switch (category) {
            case 0:
                component = new BodyComponent();
                break;
            case 1:
                component = new VelneVioComponent();
                break;
            case 5:
                component = new FaceComponent();
                break;
            case 7:
                component = new HandComponent();
                break;
            case 13:
                component = new SegmentComponent();
                break;
            case 18:
                component = new Dl3dComponent();
                break;
            case 19:
                component = new ShoulderComponent();
                break;
            case 20:
                component = new NailComponent();
                break;
            case 21:
                component = new EyelidComponent();
                break;
            case 22:
                component = new WrinkleComponent();
                break;
            case 23:
                component = new AnimalComponent();
                break;
            default:
                break;
            }
        }
        if (component != null) {
            componentMap.put(category, component);
        }
    }

    /**
     * Creates eleven built-in categories, then the pipeline and text defaults, then the ARCore
     * component under key 3 if available. Every component, ARCore included, gets componentRuntime
     * as its data provider.
     */
    public final void initComponents() {
        createComponent(5);
        createComponent(0);
        createComponent(1);
        createComponent(18);
        createComponent(7);
        createComponent(19);
        createComponent(13);
        createComponent(20);
        createComponent(21);
        createComponent(22);
        createComponent(23);
        initFromList(initializer == null ? null : initializer.getPendingItems());
        if (arCoreSupported) {
            arCoreAvailable = ArCoreAvailability.isArcoreAvailable();
            if (arCoreAvailable) {
                componentMap.put(3, new ArCoreComponent());
                arCoreTouchHandler = new ArCoreTouchHandler();
            }

        }
        forEachComponent(new ControllerCallback() {
            @Override
            public void accept(BaseArComponent component) {
                component.setDataProvider(MteeRender.this.componentRuntime);
            }
        });
    }

    /**
     * A single-argument visitor. ControllerCallback fixes its type to components so
     * forEachComponent can walk componentMap.
     */
    public interface Callback<T> {
        void accept(T t);
    }

    public interface ControllerCallback extends Callback<BaseArComponent> {
    }

    /**
     * Called after each draw in renderToTexture, pairing with startComponents before it. Face data
     * in the runtime is cleared as well.
     */
    public final void resetComponents() {
        forEachComponent(new ControllerCallback() {
            @Override
            public void accept(BaseArComponent component) {
                component.onReset();
            }
        });
        componentRuntime.resetFaceData();
    }

    public final void startComponents() {
        forEachComponent(new ControllerCallback() {
            @Override
            public void accept(BaseArComponent component) {
                component.onStart();
            }
        });
    }

    public final void forEachComponent(ControllerCallback callback) {
        Iterator<Map.Entry<Integer, BaseArComponent>> iterator = componentMap
                .entrySet().iterator();
        while (iterator.hasNext()) {
            callback.accept(iterator.next().getValue());
        }
    }

    /**
     * Image sources use the engine's capture requirement and all others use the preview
     * requirement. mteeInterface must already be set.
     */
    public final MTEEDataRequire requireDataFor() {
        if ("image".equals(sourceType)) {
            return mteeInterface.getCaptureDataRequire();
        }
        return mteeInterface.getDataRequire();
    }

    /**
     * Shares the SizeInfo object with updateFrameData, which overwrites first, second and third on
     * every frame. Here they become width, height and orientation.
     */
    public void setDetectParams(DetectParams params) {
        ComponentRuntime.SizeInfo sizeInfo = componentRuntime.getSizeInfo();
        if (sizeInfo == null) {
            sizeInfo = new ComponentRuntime.SizeInfo();
            componentRuntime.setSizeInfo(sizeInfo);
        }
        sizeInfo.first = params.getOptions().width;
        sizeInfo.second = params.getOptions().height;
        sizeInfo.third = params.getOrientation();
    }

    /**
     * Rewrites the engine's requirement so masks do not overlap. With requireCG every mask is off.
     * Otherwise sky survives only when hair, cloth and body are all off. Without body addition
     * contour, hair drops if cloth or body is set, and cloth drops if body is set. For example,
     * hair, cloth and sky requested gives sky off because hair was still set, hair off, cloth on.
     */
    public final void applyDataRequire() {

        MTEEDataRequire require = requireDataFor();
        if (require.requireCG) {
            require.requireHairMask = false;
            require.requireSkyMask = false;
            require.requireBodyMask = false;
            require.requireClothMask = false;
        } else {
            // Sky is decided before hair and cloth are narrowed, so it uses the requested hair and
            // cloth values, not the narrowed ones.
            require.requireSkyMask = require.requireSkyMask && !require.requireHairMask && !require.requireClothMask && !require.requireBodyMask;
            EngineParams params = engineParams;
            boolean requireBody = params != null && params.isRequireBodyAdditionContour();
            if (!requireBody) {
                require.requireHairMask = require.requireHairMask && !require.requireClothMask && !require.requireBodyMask;
                require.requireClothMask = require.requireClothMask && !require.requireBodyMask;
            }
        }
        // Stored before the pipeline and components receive it, so updateTouchListeners sees the
        // same object they do.
        dataRequire = require;
        dataPipeline.applyRequire(require);
        setTouchEnabledForListeners(touchRequired.get() || require.requireTouchListener);

        if (AppState.Companion.getInstance().getConfig().isStrictMode()) {
            MteeDataDebugger.logDataRequire(require);
        }

        // These copies gate image pushes in updateFrameData and pushGrayFrame and the imageData
        // hand-off in renderToTexture.
        sourceGray = require.requireSourceGrayImage;
        sourceColor = require.requireSourceColorImage;

        forEachComponent(new ControllerCallback() {
            @Override
            public void accept(BaseArComponent component) {
                component.applyRequire(require);
            }
        });
    }

    public void onGpuDetectSupported(boolean detectInGpu) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEERender", "ai engine is support gpu detect:" + detectInGpu);
        }
        componentRuntime.setActive(detectInGpu);
    }

    /**
     * Only takes effect while autoStopPreview is on. renderToTexture then returns the source
     * texture untouched.
     */
    public void onCaptureFrame() {
        if (autoStopPreview) {
            captureStopped = true;
        }
    }

    /** Set by the image hub (ImageHub.setPreviewMirror); kept for the image input's preview. */
    public boolean previewMirror;

    @Override
    public void setPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public void setAutoStopPreview(boolean autoStop) {
       this.autoStopPreview = autoStop;
    }

    /**
     * Two paths. When isQueueAvailable is true, the work runs under lock: wrappers are created on
     * first use from cloned engine params and edited in place through the callback. On any other
     * thread only existing wrappers are edited. If none exists yet, the call is resubmitted as a
     * task and re-enters this method from there.
     */
    @SuppressLint("WrongThread")
    @AnyThread
    public void editParams(final Integer faceId, final EffectParamsCallback callback, final boolean clearParam) {
        if (!isHubActive()) {
            logInfo("[EditParams][AppMsg][ChangeMaterial]editParams but current hub is not active");
            return;
        }
        if (isQueueAvailable()) {
            logDebug("[EditParams][ChangeMaterial]editParams in render thread,faceId:" + faceId + ",clearParam:" + clearParam);
            synchronized (lock) {
                EffectParamsSync eParams;
                if (mteeInterface != null) {
                    if (faceId == null) {
                        // The first global edit seeds the wrapper with a clone of the engine's
                        // params, so the callback never mutates the engine's own object.
                        if (effectParamsHolder.getEffectParams() == null) {
                            effectParamsHolder.setEffectParams(new EffectParamsSync(mteeInterface, mteeInterface.getEffectParams().clone()));
                        }
                        eParams = effectParamsHolder.getEffectParams();
                    } else {
                        if (!beautyMultiFace && CameraLog.isEnabled()) {
                            CameraLog.logInfo("MTEERender", "editParams multi face,but BeautyMultiFace is disable now");
                        }

                        // Clearing wipes the engine's per-face params and every cached face
                        // wrapper before the requested face is looked up again.
                        if(clearParam) {
                            mteeInterface.cleanFaceIdParams();
                            effectParamsHolder.getEffectParamsMap().clear();
                        }

                        eParams = effectParamsHolder.getEffectParamsMap().get(faceId);
                        if (eParams == null) {
                            // A new face wrapper starts from the global edited params when they
                            // exist, otherwise from the engine's params, and is always cloned. For
                            // example, after a global edit, face 2 inherits those edited values.
                            EffectParamsSync globalParams = effectParamsHolder.getEffectParams();
                            MTEEEffectParams curParams = globalParams == null ? null : globalParams.getEffectParams();
                            if (curParams == null) {
                                curParams = mteeInterface.getEffectParams();
                            }
                            eParams = new FaceIdParamsSync(faceId, mteeInterface, curParams.clone());
                            effectParamsHolder.getEffectParamsMap().put(faceId, eParams);
                        }
                    }
                    // The callback mutates the params in place, and markUnsynced afterwards makes
                    // the next flushParams push them to the engine.
                    callback.onEffectParams(eParams.getEffectParams());
                    eParams.markUnsynced();
                    // Image sources do not get continuous frames, so the edit is pushed at once
                    // and the requirement recomputed instead of waiting for a render.
                    if (isImageSource()) {
                        flushParams();
                        applyDataRequire();
                    }
                } else {
                    if (CameraLog.isEnabled()) {
                        logInfo("[EditParams][ChangeMaterial][AppMsg]gl resource or mteeInterface not init");
                    }
                    // Callers get null when no interface exists, so they must handle a null params
                    // object.
                    callback.onEffectParams(null);
                }
            }
        } else {
            logDebug("[EditParams][ChangeMaterial]editParams in other thread:" + Thread.currentThread().getName() + ",faceId:" + faceId + ",clearParam:" + clearParam);
            EffectParamsSync eParams;
            synchronized (lock) {
                if (faceId == null) {
                    eParams = effectParamsHolder.getEffectParams();
                } else {
                    eParams = effectParamsHolder.getEffectParamsMap().get(faceId);
                }
                if (eParams != null) {
                    callback.onEffectParams(eParams.getEffectParams());
                    eParams.markUnsynced();
                } else {
                    logInfo("[EditParams][ChangeMaterial]editParams in other thread,but gl resource or mteeInterface not init");
                    // Runs the whole edit again once the task executes, and checks hub activity
                    // again first because it may have changed while queued.
                    submitTask(new Task("EE-editParams") {
                        @Override
                        public void execute() {
                            if (!isHubActive()) {
                                logInfo("[EditParams][ChangeMaterial][AppMsg]editParams but current hub is not active");
                                return;
                            }
                            editParams(faceId, callback, clearParam);
                        }
                    });
                }
            }
        }

    }

    /**
     * Runs as a task. The option wrapper is created on first use from the engine's option params,
     * synced right after the callback edits it, and then the data requirement is recomputed.
     */
    public void editOptionParams(final OptionParamsCallback callback) {
        submitTask(new Task("editor OptionParams") {
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logInfo("editOptionParams but current hub is not active");
                    return;
                }
                if (mteeInterface != null) {
                    if (effectParamsHolder.getOptionParams() == null) {
                        effectParamsHolder.setOptionParams(new OptionParamsSync(mteeInterface, mteeInterface.getOptionParams()));
                    }
                    callback.onOptionParams(effectParamsHolder.getOptionParams().getOptionParams());
                    effectParamsHolder.getOptionParams().sync();
                    applyDataRequire();
                } else {
                    if (CameraLog.isEnabled()) {
                        logInfo("editOptionParams but mtee is not ready,active:" + isActive());
                    }
                    callback.onOptionParams(null);
                }
            }
        });
    }

    /**
     * When material loading is disabled the callback is never called, unlike the not-ready case,
     * where it receives null.
     */
    public void editPublicConfig(final DataRequireCallback callback) {
        if (!AppState.Companion.getInstance().getConfig().isLoadMaterialEnabled()) {
            if (CameraLog.isEnabled()) {
                logInfo("loadMaterial public config cancel,the current component does not load material in debug mode");
            }
            return;
        }
        submitTask(new Task("editor public config") {
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logInfo("editPublicConfig but current hub is not active");
                    return;
                }
                if (mteeInterface != null) {
                    boolean hasFlag;
                    if (effectParamsHolder.getSyncPublicConfig() == null) {
                        effectParamsHolder.setSyncPublicConfig(new PublicConfigSync(mteeInterface));
                    }
                    callback.onRequireData((PublicConfigWriter) effectParamsHolder.getSyncPublicConfig());

                    OnlineLogHelper.f("mtee_edit_public_config", 2);
                    // After flushing, a public flag makes the global effect params be rebuilt from
                    // a fresh engine clone. This drops any global edits not yet synced.
                    effectParamsHolder.getSyncPublicConfig().flush();
                    hasFlag = effectParamsHolder.getSyncPublicConfig().hasPublicFlag();
                    if (hasFlag) {
                        effectParamsHolder.setEffectParams(new EffectParamsSync(mteeInterface, mteeInterface.getEffectParams().clone()));
                    }
                    OnlineLogHelper.e("mtee_edit_public_config", 2);
                } else {
                    if (CameraLog.isEnabled()) {
                        logInfo("editPublicConfig but mtee is not ready,active:" + isActive());
                    }
                    callback.onRequireData(null);
                }
            }
        });
    }

    /**
     * Same pattern as editOptionParams for the male makeup option: created on first use, synced
     * after the callback, null to the callback when no interface exists.
     */
    public void editMaleMakeupOptionParams(final MaleMakeupCallback callback) {
        submitTask(new Task("edit MaleMakeupOptionParams") {
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logInfo("editMaleMakeupOptionParams but current hub is not active");
                    return;
                }
                if (mteeInterface != null) {
                    if (effectParamsHolder.getMaleMakeupOptionParams() == null) {
                        effectParamsHolder.setMaleMakeupOptionParams(new MaleMakeupSync(mteeInterface, mteeInterface.getMaleMakeupOption()));
                    }
                    callback.onMaleMakeup(effectParamsHolder.getMaleMakeupOptionParams().getOption());
                    effectParamsHolder.getMaleMakeupOptionParams().sync();
                } else {
                    if (CameraLog.isEnabled()) {
                        logInfo("editOptionParams but mtee is not ready,active:" + isActive());
                    }
                    callback.onMaleMakeup(null);
                }
            }
        });
    }

    /**
     * Applied through a task so the change lands between queued operations rather than in the
     * middle of one.
     */
    public void setFrameTypeOverride(final boolean enabled) {
        submitTask(new Task("EE-setFrameType") {
            @Override
            public void execute() {
                frameTypeOverride = enabled;
            }
        });
    }

    /**
     * Dumps the full config (mode -1L) as JSON into an ErrorInfo. Nothing is reported when no
     * interface exists at task time.
     */
    @Override
    public void dump(final DumpCallback callback) {
        submitTask(new Task("EE-dump") {
            @Override
            public void execute() {
                if (mteeInterface != null) {
                    String configJson = mteeInterface.dumpConfig(-1L);
                    ErrorInfo info = new ErrorInfo();
                    info.json = configJson;
                    callback.dump(info);
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTEERender", Constants.formatLog("EE", configJson));
                    }
                }
            }
        });
    }

    @Override
    public RenderStage getRenderStage() {
        return cameraHandler.getBinding();
    }

    public String getLogTag() {
        return "MTEERender";
    }

    /**
     * A callback added before the interface exists is dropped, since the task only adds it when
     * mteeInterface is set.
     */
    public void addMteeCallback(final MTEECallback callback) {
        submitTask(new Task("EE-addCallback") {
            @Override
            public void execute() {
                if (mteeInterface != null) {
                    mteeInterface.addCallback(callback);
                }
            }
        });
    }

    /**
     * Does nothing if this hub is already initialized. Under the shared GL lock it counts this hub
     * as active. The first hub creates and wires the engine interface, and later hubs reuse the
     * shared one. Then it resubmits tasks parked by changeMaterial. The device grade report is
     * filled once per reporter.
     */
    @Override
    public void onStart() {
        if (initialized) {
            return;
        }
        soundController.attach(hubTag);

        synchronized (environment.getGlLock()) {
            environment.incrementActiveCount();
            if (CameraLog.isEnabled()) {
                logDebug("onGlInit,active count:" + environment.getActiveCount());
            }
            // For example, with two hubs starting, the first sees count 1 with no interface and
            // creates one, and the second sees count 2 and takes the shared interface.
            if (environment.getActiveCount() == 1 && mteeInterface == null) {
                if (CameraLog.isEnabled()) {
                    logDebug("init ar interface");
                }
                mteeInterface = MTEEManager.getInstance().createInterface(interfaceType);
                mteeInterface.initial();
                mteeInterface.addCallback(callbackAdapter);
                mteeInterface.setNativeData(frameData);
                if (dodgeBurnModelPath != null) {
                    mteeInterface.setDodgeBurnModelPath(dodgeBurnModelPath);
                }
                if (dodgeBurnEffectType != null) {
                    mteeInterface.setDodgeBurnEffectType(dodgeBurnEffectType);
                }
                if (dodgeBurnDeviceType != null) {
                    mteeInterface.setDodgeBurnDeviceType(dodgeBurnDeviceType);
                }
                environment.setSharedInterface(mteeInterface);
                touchObserver.setEffectInterface(mteeInterface);
                loader.setMteeInterface(mteeInterface);
                dataPipeline.setEngine(mteeInterface);
                if (effectParamsHolder.getSyncPublicConfig() != null) {
                    effectParamsHolder.getSyncPublicConfig().setMtee(mteeInterface);
                }
                if (effectParamsHolder.getMaleMakeupOptionParams() != null) {
                    effectParamsHolder.getMaleMakeupOptionParams().setMtee(mteeInterface);
                }
                textComponent.refreshLayers(mteeInterface);
                // Option flags are written to the engine before the option wrapper is built, so
                // the holder starts in step with the engine.
                MTEEOptionParams option = mteeInterface.getOptionParams();
                option.enableComplexConfigAR = true;
                option.enableFaceliftReplace = true;
                option.enableMakeupReplace = true;
                option.enableBodyliftReplace=true;
                option.enableResetEffectWithFaceAppears = false;
                option.enableResetEffectWithFaceDisappears = false;
                option.enableResetEffectWithStartRecord = false;
                mteeInterface.setOptionParams(option);
                effectParamsHolder.setOptionParams(new OptionParamsSync(mteeInterface, option));

                // Restoring runs later as a task, re-taking the GL lock, and only when the cached
                // config is non-empty. It loads a copy tagged "cameraSDK_restore" with load type
                // 0, so the cached object is not handed to the loader.
                this.submitTask(new Task("onGlInit") {
                    @Override
                    public void execute() {
                        synchronized (environment.getGlLock()) {
                            // restore cached material
                            MaterialConfig config = (MaterialConfig) environment.getMaterialConfig();
                            if (config != null && !config.isEmpty()) {
                                MaterialConfig copied = new MaterialConfig();
                                copied.copyFrom(config);
                                copied.setMaterialId("cameraSDK_restore");
                                if (CameraLog.isEnabled()) {
                                    logDebug("restore cached material");
                                }
                                changeMaterial(copied, 0, null);
                            }
                        }
                    }
                });
            } else if (environment.getActiveCount() > 1) {
                if (CameraLog.isEnabled()) {
                    logDebug("get shared interface");
                }
                mteeInterface = (MTEEInterface) environment.getSharedInterface();
                mteeInterface.addCallback(callbackAdapter);
                touchObserver.setEffectInterface(mteeInterface);
                loader.setMteeInterface(mteeInterface);
            } else {
                if (CameraLog.isEnabled()) {
                    logInfo("gl init,active count error ");
                }
            }
            if (CameraLog.isEnabled()) {
                logDebug("mteeInterface initial");
            }
            initialized = true;
            if(initializer != null) {
                initializer.initInGL();
            }
            resumeMusic();
            // Parked tasks are resubmitted in the order they were parked, then the list is cleared
            // so none runs twice.
            if (pendingTasks.size() > 0) {
                for (int index = 0; index < pendingTasks.size(); index++) {
                    submitTask(pendingTasks.get(index));
                }
                pendingTasks.clear();
            }
        }

        // Fills the device grade from the AI engine's CPU and GPU info only if no camera info was
        // reported before, mapping CPU level, GPU level, vendor and renderer.
        if (StatisticsHolder.getReporter().getCameraInfo() == null) {
            DeviceInfo deviceInfo = MTAiEngine.GetCpuAndGpuInfo();
            if (deviceInfo != null) {
                DeviceGradeInfo gradeInfo = new DeviceGradeInfo();
                gradeInfo.index = deviceInfo.cpu_level;
                gradeInfo.secondaryIndex = deviceInfo.gpu_level;
                gradeInfo.label = deviceInfo.gpu_vendor;
                gradeInfo.secondaryLabel = deviceInfo.gpu_renderer;
                StatisticsHolder.getReporter().setCameraInfo(gradeInfo);
            }
        }
        bindRuntimeInterface();
    }

    /**
     * Returns early when this hub never initialized, so a release without a start does not change
     * the shared count. The last hub to release destroys the shared interface. Any other hub only
     * drops its own reference.
     */
    @Override
    public void onRelease() {
        if (CameraLog.isEnabled()) {
            logDebug("onGlRelease");
        }
        if (!initialized) {
            if (CameraLog.isEnabled()) {
                logDebug("gl not init");
            }
            return;
        }
        environment.decrementActiveCount();
        if (CameraLog.isEnabled()) {
            logDebug("release gl,active count -1,count:" + environment.getActiveCount());
        }
        MTEEInterface current = mteeInterface;
        if (current != null) {
            current.removeCallback(callbackAdapter);
        }
        if (environment.getActiveCount() < 1) {
            FrameCountOverlay overlay = frameCountOverlay;
            if (overlay != null) {
                overlay.release();
            }
            destroyInterface();
        } else {
            synchronized (environment.getGlLock()) {
                initialized = false;
                mteeInterface = null;
            }
        }
        soundController.detach(hubTag);
    }

    /**
     * pauseMusic runs first because it returns early once initialized is false. Under the GL lock
     * the shared interface is cleared, the material config reset is queued, and the text layers
     * are cleared before the engine interface is destroyed.
     */
    public final void destroyInterface() {
        pauseMusic();
        synchronized (environment.getGlLock()) {
            initialized = false;
            environment.resetSharedInterface();
            submitTask(new Task("clear loaded material") {
                @Override
                public void execute() {
                    synchronized (environment.getGlLock()) {
                        ((MaterialConfig) environment.getMaterialConfig()).reset();
                    }
                }
            });
            if (CameraLog.isEnabled()) {
                logDebug("destroyInterface");
            }
            dataRequire = null;
            textComponent.clear();
            MTEEManager.getInstance().destroyInterface(mteeInterface);
            mteeInterface = null;
        }
    }

    /**
     * Converts one input frame into engine state: frame type, orientation, data source, camera
     * mode, optional color image, text canvas size and component size info.
     */
    public void updateFrameData(FrameData data) {
        timestamp = data.timestamp;
        int frameType;
        int frameResolution = 0;
        int dataSourceType = 1;
        int cameraMode = 2;
        // For example, an image source with renderMode 1 gives type 0 and with any other mode
        // gives 2. Otherwise a pending frame gives 1, and a live frame gives 3 with
        // frameTypeOverride or 0 without.
        if ("image".equals(sourceType)) {
            frameType = renderMode != 1 ? 2 : 0;
        } else if (data.pending) {
            frameType = 1;
        } else {
            frameType = frameTypeOverride ? 3 : 0;
        }

        int deviceOrientationType = DisplayRotation.getFacingRotationCode(data.flipped,
                data.index);
        // Color images are pushed only when the requirement asks for them and both dimensions are
        // positive. An index of -1 means the push failed, and type and rect are then skipped.
        if (data.image != null && data.image.buffer != null && sourceColor) {
            ByteImage image = data.image;
            if (image.width > 0 && image.height > 0) {
                int index = imageData.pushRGBAImageByteBuffer(image.buffer,
                        image.width, image.height, image.rowStride, image.pixelOffset);
                if (index != -1) {
                    imageData.setImageType(index, 2);
                    imageData.setImageValidRect(index, data.region.left, data.region.top,
                            data.region.width(), data.region.height());
                }
            }
        }
        // The text canvas rotation is shifted by 270 degrees modulo 360. For example, 90 becomes 0
        // and 0 becomes 270.
        textComponent.resizeCanvas(
                data.width, data.height,
                textComponent.computeOrientation(
                        data.flipped, (data.rotation + 270) % 360),
                (data.rotation + 270) % 360, data.pending, hubType, data.aspectRatio);

        touchObserver.flushTouchEvents(touchFlush.get());

        int resolutionType = SourceUtils.toRatioType(data.aspectRatio);
        // Image-only input sets camera mode and data source to 0 and keeps frame resolution 0. Any
        // other input gets a resolution code from ratio type and rotation, with camera mode 1 when
        // flipped and 2 otherwise.
        if (isImageOnly()) {
            cameraMode = 0;
            dataSourceType = 0;
        } else {
            frameResolution = DisplayRotation.getRotationCode(resolutionType,
                    rotation);
            if (data.flipped) {
                cameraMode = 1;
            }
        }

        // Only logs values that differ from what the engine data already holds, so steady frames
        // stay quiet.
        if (CameraLog.isEnabled()) {
            if (frameData.getFrameType() != frameType) {
                logDebug("[ChangeFrameData]change frame type from " + frameData.getFrameType() + " to " + frameType);
            }
            if (frameData.getFrameResolution() != frameResolution) {
                logDebug("[ChangeFrameData]change frame resolution from " + frameData.getFrameResolution() + " to " + frameResolution);
            }
            if (deviceHardware.getDeviceOrientationType() != deviceOrientationType) {
                logDebug("[ChangeFrameData]change device orientation type from " + deviceHardware.getDeviceOrientationType() + " to " + deviceOrientationType);
            }
            if (deviceHardware.getDataSourceType() != dataSourceType) {
                logDebug("[ChangeFrameData]change data source type from " + deviceHardware.getDataSourceType() + " to " + dataSourceType);
            }
            if (deviceHardware.getCameraMode() != cameraMode) {
                logDebug("[ChangeFrameData]change camera mode from " + deviceHardware.getCameraMode() + " to " + cameraMode);
            }
        }

        frameData.setFrameType(frameType);
        frameData.setFrameResolution(frameResolution);
        deviceHardware.setDeviceOrientationType(deviceOrientationType);
        deviceHardware.setDataSourceType(dataSourceType);
        deviceHardware.setCameraMode(cameraMode);

        ComponentRuntime.SizeInfo sizeInfo = componentRuntime.getSizeInfo();
        if (sizeInfo == null) {
            sizeInfo = new ComponentRuntime.SizeInfo();
            componentRuntime.setSizeInfo(sizeInfo);
        }
        // Ready frames report image width, height and pixelOffset. Other frames report frame
        // width, height and pixelFormat in the same slots.
        if (data.ready) {
            sizeInfo.first = data.image.width;
            sizeInfo.second = data.image.height;
            sizeInfo.third = data.image.pixelOffset;
        } else {
            sizeInfo.first = data.frame.width;
            sizeInfo.second = data.frame.height;
            sizeInfo.third = data.frame.pixelFormat;
        }
    }

    /**
     * Does nothing unless the config enabled the gyroscope. The sensor manager and rotation vector
     * sensor are looked up once and reused, and events arrive at game rate.
     */
    public void registerGyroscope() {
        if (gyroSupported) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) AppState.Companion.getInstance().getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            }
            if (gyroSensor == null) {
                gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            sensorManager.registerListener(gyroListener, gyroSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Only unregisters the gyroscope. Engine and GL teardown happens in onRelease.
     */
    @Override
    public void onStop() {
        unregisterGyroscope();
    }

    public void unregisterGyroscope() {
        if (gyroSupported) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(gyroListener, gyroSensor);
            }
        }
    }

    /**
     * Ignores events while active is false. Each rotation vector is turned into a quaternion,
     * which SensorManager writes in w, x, y, z order, and stored in deviceHardware for the next
     * frame. An event that fails to convert is dropped.
     */
    public SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!active.get()) {
                return;
            }
            if (event.values != null) {
                float[] quaternion = new float[4];
                try {
                    SensorManager.getQuaternionFromVector(quaternion, event.values);
                } catch (Exception e) {
                    return;
                }
                if (deviceHardware != null) {
                    deviceHardware.setGyroscopeQuaternionData(quaternion[0], quaternion[1], quaternion[2], quaternion[3]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * A null type leaves the current sourceType untouched, which is how autoRestore keeps it. Any
     * non-null type is also passed to componentRuntime.
     */
    public final void handleSourceTypeChanged(String renderSourceType) {
        logDebug("handleSourceTypeChanged,renderSourceType:" + renderSourceType);
        if (renderSourceType == null && sourceType == null) {
            logInfo("handleSourceTypeChanged,both renderSourceType and mSourceType are null");
            return;
        }
        if (renderSourceType != null) {
            sourceType = renderSourceType;
            componentRuntime.setSourceType(sourceType);
        }
    }

    /**
     * Engine params are chosen from the input's name, and that same name becomes the source type,
     * so an input named "image" switches to image handling.
     */
    public void onInputAttached(InputSource input) {
        setEngineParams(EngineParamsFactory.forScene(input.getName()));
        updateSourceType(input);
    }

    public void updateSourceType(InputSource input) {
        handleSourceTypeChanged(input.getName());
    }

    /**
     * Clears any capture stop and auto stop, and flags the next rendered frame as the start of a
     * new stream.
     */
    public void onPreviewStart() {
        captureStopped = false;
        autoStopPreview = false;
        streamReset = true;
    }

    /**
     * If this runs before the next render, that frame is marked continuous after all.
     */
    public void onFirstFrameAvailable() {
        streamReset = false;
    }

    /**
     * Releases the material loader on the task queue and clears the touch observer's state.
     */
    @Override
    public void reset() {
        unlockMaterialLoader();
        touchObserver.reset();
    }

    public final void unlockMaterialLoader() {
        submitTask(new Task("unlockMaterialLoader") {
            @Override
            public void execute() {
                loader.finishApply();
            }
        });
    }

    public Controller getController() {
        return controller;
    }

    public void onBind() {
        textComponent.bindListener();
    }

    /**
     * Records the flag and, when a requirement already exists, pushes the combined touch state to
     * listeners at once instead of waiting for the next applyDataRequire.
     */
    public void updateTouchListeners(boolean enabled) {
        setTouchListenerRequired(enabled);

        if (dataRequire != null) {
            MTEEDataRequire require = dataRequire;
            boolean touchRequired = require.requireTouchListener || enabled;
            NodeServer server = getServer();
            ArrayList<CameraFeature> listeners = server.getObserverList();
            for (int index = 0; index < listeners.size(); index++) {
                if (listeners.get(index) instanceof CameraStateListener) {
                    ((CameraStateListener) listeners.get(index)).setTorchEnabled(touchRequired);
                }
            }
        }
    }

    /**
     * Color-corrects the frame when a ColorThief exists, converting preview and main face results
     * to engine face data. The ColorThief is only created while useFrameOpt is true, but once made
     * it is used from then on. Without one the input texture is returned as is.
     */
    @Override
    public int onDetectResult(ByteBuffer previewFrame, int previewFrameWidth, int previewFrameHeight,
            int previewFrameRowStride, ByteBuffer mainFrame, int mainFrameWidth,
            int mainFrameHeight, int mainFrameRowStride, @Nullable MTFaceResult previewFaceInfo,
            int previewHairResult, @Nullable MTFaceResult mainFaceInfo, int mainHairResult,
            int texture, int colorFormat, int width, int height, int samplerMethod,
            int ohd) {
        if(useFrameOpt) {
            if (colorThief == null) {
                colorThief = new ColorThief(false);
            }
        }
        if (colorThief != null) {
            MTEEFaceData previewFaceData = null;
            if (previewFaceInfo != null) {
                previewFaceData = FaceComponent.fillFaceData(previewFaceInfo, null, null, null, null, null, null, null);
            }

            MTEEFaceData mainFaceData = null;
            if (mainFaceInfo != null) {
                mainFaceData = FaceComponent.fillFaceData(mainFaceInfo, null, null, null, null, null, null, null);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "[ColorCorrect]drawColorThief in opt version");
            }
            return colorThief.drawColorThiefFaceOpt(previewFrame, previewFrameWidth, previewFrameHeight, previewFrameRowStride, mainFrame,
                    mainFrameWidth, mainFrameHeight, mainFrameRowStride, previewFaceData, previewHairResult, mainFaceData, mainHairResult,
                    true, true, false, texture, colorFormat, width, height, samplerMethod, ohd);
        }
        return texture;
    }

    public void onAddedToHub() {
        if(initializer != null) {
            initializer.onAddedToHub();
        }
    }

    public void resetImageData() {
        imageData.reset();
    }

    /**
     * Load type 0. addMaterial uses 1, clearMaterial 2 and clearAllMaterials 3, all passed through
     * changeMaterial.
     */
    public void applyMaterial(final MaterialConfig material, final ArDataListener listener ) {
        logDebug("apply material");
        changeMaterial(material, 0, listener);
    }

    public void addMaterial(final MaterialConfig material, final ArDataListener listener) {
        logDebug("replace material");
        changeMaterial(material, 1, listener);
    }

    /**
     * Picks the same route that isControllerActive checks: the separate queue when
     * controllerQueueOpt is true, the render task queue otherwise.
     */
    public void postControllerTask(Task task) {
        if(controllerQueueOpt) {
            enqueueTask(task);
        }else {
            submitTask(task);
        }
    }

    /**
     * Asks the initializer to apply its material first, then hands the load to the loader. The
     * callback decides whether a finished load is applied now and whether a load task may run.
     */
    @MainThread
    public final void changeMaterial(MaterialConfig materials, int loadType,
            ArDataListener listener) {
        if (initializer != null) {
            initializer.ensureMaterialApplied();
        }

        loader.loadMaterial(materials, loadType, listener, new AbsMaterialLoader.LoadCallback() {
            @Override
            public void onComplete() {
                logWarn("[AppMsg][ChangeMaterial]onMaterialLoadFinish");
                // Only mode 1 applies here. In mode 0, renderToTexture applies pending configs on
                // every frame. Render debug mode 2 also skips applying.
                if (loadMaterialMode != 1) {
                    return;
                }
                if (AppState.Companion.getInstance().getConfig().getRenderDebugMode() == 2) {
                    logInfo("applyEffectOnRender cancel,the current component does not perform rendering in debug mode");
                    return;
                }
                submitTask(new Task("AR-Loader-APPLY") {
                    @Override
                    public void execute() {
                        // The timestamp is only used as the dump key in applyEffect. For example,
                        // after a frame at 1000 the dump is recorded at 1001.
                        applyEffect(timestamp + 1);
                        flushParams();
                        applyDataRequire();
                    }
                });
            }

            @Override
            public boolean isCurrentTask(Task task) {
                // Before GL init the task is parked for onStart to resubmit. The false result
                // keeps it from running now.
                if (!initialized) {
                    logDebug("[AppMsg][ChangeMaterial]loadMaterial gl resource store, isGlResourceInit = false");
                    pendingTasks.add(task);//gl资源还未初始化，先缓存
                    return false;
                }
                if (!isHubActive()) {
                    logWarn("[AppMsg][ChangeMaterial]loadMaterial fail,current render is not active");
                    return false;
                }
                return true;
            }
        });
    }

    public final void logParamsBefore() {
        // Do nothing
    }

    public final void logParamsAfter() {
        // Do nothing
    }

    public final void pauseMusicTask() {
        pauseMusic();
    }

    /**
     * Does nothing before init or when the sound service is stopped. Under the shared music lock,
     * the engine's music and the environment flag are turned off only when soundEnabled is true.
     */
    public final void pauseMusic() {
        if (!initialized) {
            return;
        }
        if (soundController.isSoundServiceStopped()) {
            logDebug("soundService pauseMusic isStoppedSoundService:true");
            return;
        }
        logDebug("soundService pauseMusic, should set:" + soundEnabled);
        synchronized (environment.getMusicLock()) {
            if (soundEnabled) {
                mteeInterface.musicDisable();
                environment.setMusicEnabled(false);
            }
        }
    }

    /**
     * Each helper appends hubTag, so lines from different hubs sharing the engine can be told
     * apart.
     */
    public final void logDebug(String message) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEERender", message + ",current hubTag:" + hubTag);
        }
    }

    public final void logInfo(String message) {
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("MTEERender", message + ",current hubTag:" + hubTag);
        }
    }

    public final void logWarn(String message) {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("MTEERender", message + ",current hubTag:" + hubTag);
        }
    }

    public final void resumeMusicTask() {
        resumeMusic();
    }

    /**
     * Like pauseMusic, but it also needs an interface, since this runs from onStart, where the
     * interface may be missing in the error branch.
     */
    public final void resumeMusic() {
        if (!initialized) {
            return;
        }
        if (soundController.isSoundServiceStopped()) {
            if (CameraLog.isEnabled()) {
                logDebug("soundService resumeMusic isStoppedSoundService:true");
            }
            return;
        }
        logDebug("soundService resumeMusic should set:" + soundEnabled + "&" + (mteeInterface != null));
        synchronized (environment.getMusicLock()) {
            if (soundEnabled && mteeInterface != null) {
                mteeInterface.musicEnable();
                logDebug("resumeMusic musicEnable");
                environment.setMusicEnabled(true);
            }
        }
    }

    /**
     * The flag changes at once, so the gyroscope listener and isHubActive see it right away. The
     * engine side runs as a task: activating clears the engine's cache data and resumes music, and
     * deactivating pauses music.
     */
    public final void setActive(final boolean active) {
        this.active.set(active);
        submitTask(new Task("changeActive") {
            @Override
            public void execute() {
                if (active) {
                    if (mteeInterface != null) {
                        mteeInterface.cleanCacheData();
                    }
                    resumeMusicTask();
                } else {
                    pauseMusicTask();
                }
            }
        });
    }

    public boolean isActive() {
        return active.get();
    }

    /**
     * Skips configs with neither simple nor complex entries, and goes through the controller
     * rather than calling changeMaterial directly.
     */
    public void initMaterial(MaterialConfig config) {
        if (isActive() && config != null && (!config.getConfigs().isEmpty() || !config.getComplexConfigs().isEmpty())) {
            logDebug("init material");
            controller.applyMaterial(config, null);
        }
    }

    public void clearAllMaterials(ArDataListener listener) {
        logDebug("clear material");
        changeMaterial(null, 3, listener);
    }

    /**
     * A null config is allowed and is passed through. Only the log line depends on it.
     */
    public void clearMaterial(MaterialConfig config, ArDataListener listener) {
        if (config != null) {
            logDebug("clear material with mteeMaterial");
        }
        changeMaterial(config, 2, listener);
    }

    /**
     * The main-thread part clears the frame type override and keeps the source type. The queued
     * part returns if GL is not initialized, else restores the initializer in GL, rebinds the
     * interface and recomputes the data requirement. direction is only logged.
     */
    @MainThread
    public void autoRestore(int direction) {
        logDebug("[SharedResourceInMultiHub]autoRestore,direction:" + direction);
        frameTypeOverride = false;
        handleSourceTypeChanged(null);
        if (initializer != null) {
            initializer.restoreInMain();
        }

        submitTask(new Task("autoRestoreMTEE") {
            @Override
            public void execute() {
                if (!initialized) {
                    logDebug("autoRestore , gl not init");
                    return;
                }

                if(initializer != null) {
                    initializer.restoreInGL();
                }

                bindRuntimeInterface();

                applyDataRequire();
            }
        });
    }

    @MainThread
    public void autoStore(int direction) {
        logDebug("[SharedResourceInMultiHub]autoStore,direction:" + direction);
    }

    /**
     * Gives components the hub's current interface. This runs after onStart and in autoRestore, so
     * components follow whichever interface the hub holds.
     */
    public final void bindRuntimeInterface() {
        componentRuntime.setEngine(mteeInterface);
    }

    /**
     * Pushes only wrappers marked unsynced, so an untouched frame costs no engine calls. Only a
     * global push sets paramsApplied. Pushing face params alone does not trigger the config dump.
     */
    public final void flushParams() {
        synchronized (lock) {
            EffectParamsSync eParam = effectParamsHolder.getEffectParams();
            if (eParam != null && !eParam.isSynced()) {
                if (CameraLog.isEnabled()) {
                    logDebug("[EditParams][AppMsg]render one frame,params has modify,current params:");
                    logParamsBefore();
                }
                eParam.sync();

                if (CameraLog.isEnabled()) {
                    logDebug("[EditParams][AppMsg]set params to mtee finish,current params:");
                    logParamsAfter();
                }
                paramsApplied = true;
            }
            Map<Integer, EffectParamsSync> effectParamsSyncMap = effectParamsHolder.getEffectParamsMap();
            if (effectParamsSyncMap.size() > 0) {
                Iterator<Map.Entry<Integer, EffectParamsSync>> iterator = effectParamsSyncMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, EffectParamsSync> entry = iterator.next();
                    if (entry != null && entry.getValue() != null && !entry.getValue().isSynced()) {
                        if (CameraLog.isEnabled()) {
                            logDebug("[EditParams][AppMsg]render one frame,face id :" + entry.getKey() + ",params has modify,current params:");
                        }
                        entry.getValue().sync();
                        if (CameraLog.isEnabled()) {
                            logDebug("[EditParams][AppMsg]set params of face :" + entry.getKey() + " to mtee finish");
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing before init or when the loader has no pending result. A new engine tag makes
     * the text layers rebuild, and an unchanged tag refreshes them. Every held wrapper is then
     * reapplied to the new material, unless the loader says not to, and listeners get the result.
     */
    public final void applyEffect(long timeStamp) {
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            MaterialLoader.Result result = loader.applyPendingConfig();
            if (result == null) {
                return;
            }
            lastTag = mteeInterface.getTag();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "mtee tag:" + lastTag);
            }
            // The shared environment tag lets a second hub that sees the same tag refresh its text
            // layers instead of rebuilding them.
            if (lastTag != environment.getTag()) {
                environment.setTag(lastTag);
                textComponent.getModel().setDirty(true);
                textComponent.initTextLayers(mteeInterface, lastTag);
            } else {
                textComponent.refreshTextLayers(mteeInterface, lastTag);
            }
            if (!loader.shouldApply(result)) {
                // 不保留参数时，以引擎当前参数重建
                synchronized (lock) {
                    effectParamsHolder.setEffectParams(new EffectParamsSync(mteeInterface, mteeInterface.getEffectParams().clone()));
                    effectParamsHolder.getEffectParams().markSynced();
                    effectParamsHolder.getEffectParamsMap().clear();
                }
            } else {
                // Edited values are pushed again after the material load, so they are kept on the
                // new material.
                if (effectParamsHolder.getEffectParams() != null) {
                    effectParamsHolder.getEffectParams().sync();
                }
                if (effectParamsHolder.getOptionParams() != null) {
                    effectParamsHolder.getOptionParams().sync();
                }
                if (effectParamsHolder.getSyncPublicConfig() != null) {
                    effectParamsHolder.getSyncPublicConfig().flush();
                }
                if (effectParamsHolder.getMaleMakeupOptionParams() != null) {
                    effectParamsHolder.getMaleMakeupOptionParams().sync();
                }
                if (effectParamsHolder.getEffectParamsMap().size() > 0) {
                    for (Map.Entry<Integer, EffectParamsSync> entry : effectParamsHolder.getEffectParamsMap().entrySet()) {
                        if (entry != null && entry.getValue() != null) {
                            entry.getValue().sync();
                        }
                    }
                }
            }
            dispatchMaterialResult(result);
            if (MediaDumpControl.getInstance().getCache(hubType).isEnabled()) {
                MediaDumpControl.getInstance().getCache(hubType).onInput(timeStamp, RenderKeys.applyDataKey, getRenderStage().getName(), dumpConfigString(-1L));
            }
        }
    }

    /**
     * Stops when the result lacks the applied list or the main config. Otherwise each effect
     * listener carried in the result gets onArDataReady, then every ItemSelectionListener in the
     * registry gets onItemSelected with the same values.
     */
    public final void dispatchMaterialResult(final MaterialLoader.Result result) {
        final List<MaterialConfig> appliedMaterials = result.getConfigs();
        final MaterialConfig loadedMaterial = result.getMain();
        if (appliedMaterials == null || loadedMaterial == null) {
            logInfo("[AppMsg][ChangeMaterial]dispatcher material load fail,appliedMaterialList:" + appliedMaterials + ",loadedMaterial:" + loadedMaterial);
            return;
        }

        if (result.getEffects() != null) {
            for (int i = 0; i < result.getEffects().size(); i++) {
                ((ArDataListener) result.getEffects().get(i)).onArDataReady(getController(), loadedMaterial, appliedMaterials);
            }
        }

        componentRegistry.forEachComponent(ItemSelectionListener.class, new ComponentRegistry.Callback<ItemSelectionListener>() {
            @Override
            public void accept(ItemSelectionListener d) {
                if (CameraLog.isEnabled()) {
                    logDebug("[AppMsg][ChangeMaterial]apply config finish,loadedMaterial:" + loadedMaterial.toString());
                    for (int index = 0; index < appliedMaterials.size(); index++) {
                        logDebug("[AppMsg][ChangeMaterial]applied material," + index + "," + (appliedMaterials.get(index) == null ? "null" : appliedMaterials.get(index).toString()));
                    }
                }
                d.onItemSelected(MteeRender.this.getController(), loadedMaterial, appliedMaterials);
            }
        });
    }

    /**
     * Returns srcTexture untouched in debug mode 2, when the hub is inactive, before init, or
     * after a capture with auto stop. Otherwise it applies pending materials in mode 0, flushes
     * params, refreshes the requirement and listeners, sets native data, draws, and resets
     * components.
     */
    public int renderToTexture(int srcFbo, int dstFbo, int srcTexture, int dstTexture, int width, int height) {
        AppState.Companion appState = AppState.Companion;
        if (appState.getInstance().getConfig().getRenderDebugMode() == 2) {
            logInfo("renderToTexture cancel,the current component does not perform rendering in debug mode");
            return srcTexture;
        }
        if (!isHubActive()) {
            logWarn("renderToTexture fail,current render is not active");
            return srcTexture;
        }
        if (!initialized) {
            logDebug("renderToTexture , gl not init");
            return srcTexture;
        }
        if (captureStopped && autoStopPreview) {
            logWarn("renderToTexture , after captureframe and autoStopPreview, forbidden ee render");
            return srcTexture;
        }
        String time = null;
        // Before and after dumps happen only for hubType 1 with dumping on, and share one time
        // string so the two files pair up.
        if (appState.getInstance().getConfig().isDumpEnabled() && hubType == 1) {
            time = new SimpleDateFormat("MMddHHmmss").format(new Date());
            ImageDebug.dumpTexture(srcFbo, width, height, "MTCameraSDK" + time + "beforeRender");
        }
        OnlineLogHelper.f("render_apply_effect", 2);
        if (loadMaterialMode == 0) {
            applyEffect(timestamp);
        }
        OnlineLogHelper.e("render_apply_effect", 2);
        flushParams();
        applyDataRequire();
        syncEffectListeners();
        startComponents();
        // Image data goes to the engine before frame data and is reset right after, so each pushed
        // image is used for one frame only.
        if (sourceGray || sourceColor) {
            mteeInterface.setNativeData(imageData);
            imageData.reset();
        }
        // Only the first frame after onPreviewStart is marked non-continuous, unless
        // onFirstFrameAvailable cleared the flag first.
        if (streamReset) {
            streamReset = false;
            frameData.setIsContinuousInputStream(false);
        } else {
            frameData.setIsContinuousInputStream(true);
        }
        // Frame data, frame size and device hardware are all set before updateCacheData, so the
        // engine caches this frame's values.
        mteeInterface.setNativeData(frameData);
        frameData.setFrameSize(width, height);
        mteeInterface.setNativeData(deviceHardware);
        mteeInterface.updateCacheData();
        if ("image".equals(sourceType) && renderMode != 1 && CameraLog.isEnabled() && effectParamsHolder.getEffectParams() != null) {
            logDebug("[EditParams] on ee render");
            logParamsAfter();
        }
        if (paramsApplied && MediaDumpControl.getInstance().getCache(hubType).isEnabled()) {
            paramsApplied = false;
            MediaDumpControl.getInstance().getCache(hubType).onInput(timestamp, RenderKeys.extraDataKey, getRenderStage().getName(), dumpConfigString(-1L));
        }
        OnlineLogHelper.f("mtee_draw_frame", 2);
        int resultTexture;
        // Only debug mode 0 draws. Other modes give -1, which is swapped for srcTexture below, so
        // for example mode 1 returns the input unchanged.
        if (appState.getInstance().getConfig().getRenderDebugMode() == 0) {
            resultTexture = mteeInterface.onDrawFrameOptimize(srcTexture, dstTexture, width, height, srcFbo, dstFbo);
        } else {
            resultTexture = -1;
        }
        OnlineLogHelper.e("mtee_draw_frame", 2);
        if (appState.getInstance().getConfig().isStrictMode()) {
            if (frameCountOverlay == null) {
                frameCountOverlay = new FrameCountOverlay();
            }
            long frameCount = frameCountOverlay.nextFrameCount();
            // Draws the counter into the framebuffer that holds the output. A -1 result is not
            // srcTexture, so the counter then goes to dstFbo.
            int fbo = resultTexture == srcTexture ? srcFbo : dstFbo;
            frameCountOverlay.drawFrameCount(frameCount, fbo);
            logDebug("[SharedResourceInMultiHub]render one frame,frameCount:" + frameCount);
        }
        resetComponents();
        if (resultTexture == -1) {
            resultTexture = srcTexture;
        }
        if (appState.getInstance().getConfig().isDumpEnabled() && hubType == 1) {
            ImageDebug.dumpTexture(resultTexture != srcTexture ? dstFbo : srcFbo, width, height, "MTCameraSDK" + time + "afterRender");
        }
        return resultTexture;
    }

    public final boolean isSingleHubType(){
        return hubType == 1;
    }

    public boolean isControllerActive() {
        // On the thread postControllerTask hands tasks to: the queue's (enqueueTask), else the render one (submitTask).
        if (controllerQueueOpt) {
            return isQueueRunning();
        } else {
            return isQueueAvailable();
        }
    }

    /**
     * True only for image sources with frame optimisation off. updateFrameData then uses camera
     * mode 0 and data source 0.
     */
    public final boolean isImageOnly() {
        return "image".equals(sourceType) && !useFrameOpt;
    }

    /** Ready once the engine interface is set up on the GL thread (onGlInit). */
    public boolean isReady() {
        return initialized;
    }

    /**
     * Because forceActive starts true, material loads, edits and rendering go ahead even while
     * setActive(false) is in effect, until forceActive is cleared.
     */
    public boolean isHubActive() {
        return forceActive || active.get();
    }

    public final boolean isImageSource() {
        return "image".equals(sourceType);
    }

    /**
     * Grey bytes are pushed only when valid and the requirement wants them, with the width also
     * used as the row stride, and tagged as type 1. Color pushes in updateFrameData use type 2.
     */
    public void pushGrayFrame(byte[] data, boolean valid, int w, int h, int angle, int rotation) {
        if (valid && sourceGray) {
            int index = imageData.pushGrayImageByteArray(data,
                    w, h, w, rotation);
            imageData.setImageType(index, 1);
        }
    }

    /**
     * Most engine callbacks are only logged. A messageCallback with a non-empty type is forwarded
     * to the gem controller with its payload.
     */
    public class MteeCallbackAdapter implements MTEECallback {

        public MteeCallbackAdapter() {
        }

        @Override
        public void arIsCanUndoCallback(boolean set) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "arIsCanUndoCallback:" + set);
            }
        }

        @Override
        public void arIsInFreezeCallback(boolean set) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "arIsInFreezeCallback:" + set);
            }
        }

        @Override
        public void arIsInPaintingCallback(boolean set) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "arIsInPaintingCallback:" + set);
            }
        }

        @Override
        public void keysUpdateCallback(String[] keys) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "keysUpdateCallback:" + Arrays.toString(keys));
            }
        }

        @Override
        public void messageCallback(String type, String what) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEERender", "messageCallback type:" + type + " what:" + what);
            }
            if (TextUtils.isEmpty(type)) {
                return;
            }
            gemController.dispatchGemSelected(type, what);
        }
    }

    /**
     * One instance per hub, so onRelease removes the same object that onStart added.
     */
    public final MteeCallbackAdapter callbackAdapter = new MteeCallbackAdapter();


}
