package app.camera.config;

import ai.result.AIEngineInitConfig;
import app.camera.hub.HubListener;
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager;
import media.render.context.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * How a camera hub starts: start mode, synchronous or asynchronous init, low latency, and the
 * camera options it opens with.
 */
public class HubOptions {
    private int startMode;
    private boolean asyncInit;
    private boolean lowLatency;
    private CameraOptions previewOptions;
    private TechnicalOptions technicalOptions;
    // Read by the hub's controller and pipeline; a camera hub built by the camera screen leaves
    // them unset (no scene recognizer, custom stage, AR core or video data).
    private RenderContext sceneConfig;
    private Runnable customStage;
    private Object displayConfig;
    private Object arCoreConfig;
    private boolean fullScreen;
    private boolean sharedContext;
    private boolean debugEnabled;
    // Read by an image hub: the output mode of its output controller, and screen orientation 1
    // flips its input.
    private int outputMode;
    private int screenOrientation;
    // Listeners of the hub's pending restored state (CameraSession adds its PendingCameraSettings).
    private final Registry registry = new Registry();

    public int getStartMode() {
        return startMode;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public boolean isAsyncInit() {
        return asyncInit;
    }

    public void setAsyncInit(boolean asyncInit) {
        this.asyncInit = asyncInit;
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    /** Null until setCameraOptions. */
    public CameraOptions getPreviewOptions() {
        return previewOptions;
    }

    public void setCameraOptions(CameraOptions options) {
        this.previewOptions = options;
    }

    public TechnicalOptions getTechnicalOptions() {
        return technicalOptions;
    }

    public void setTechnicalOptions(TechnicalOptions technicalOptions) {
        this.technicalOptions = technicalOptions;
    }

    /** The app's AI engine init config, as the AI engine's init job stored it. */
    public AIEngineInitConfig getAiConfig() {
        return MTCameraDetectorInitManager.Companion.getInstance().getConfig();
    }

    public RenderContext getSceneConfig() {
        return sceneConfig;
    }

    public Runnable getCustomStage() {
        return customStage;
    }

    public Object getDisplayConfig() {
        return displayConfig;
    }

    public Object getArCoreConfig() {
        return arCoreConfig;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isSharedContext() {
        return sharedContext;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public Registry getRegistry() {
        return registry;
    }

    public static class Registry {
        private final List<HubListener> listeners = new ArrayList<>();

        public void addListener(HubListener listener) {
            listeners.add(listener);
        }
    }
}
