/*
 * Input source for still images inside the node graph. Construction wires an ImageCameraManager
 * into the pipeline and wraps it in ImageManagerAdapter for handler calls. It also creates an
 * ImageSourceRenderBinder, which owns the ImageInputEngine, and picks a HandlerTimer or a
 * NoOpTimer by config mode. startImageRender notifies ReadyListener observers and hands the image
 * to the engine, while the timer callback and reset both make the engine refresh on its GL thread.
 * start, stop and requestState do nothing and report false, and most other lifecycle queries
 * return fixed values.
 */
package app.image.source;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.camera.capture.HandlerTimer;
import app.camera.capture.NoOpTimer;
import app.camera.capture.Timer2;
import app.camera.capture.TimerLifecycle;
import app.camera.util2.DebugLog2;
import app.dump.ImageInfo;
import app.dump.MediaInfo;
import app.image.source.render.ImageInputEngine;
import app.input.source.InputSource;
import app.input.source.InputSourceHandler;
import graph.nodes.EventListenerNode;
import graph.nodes.Node;
import media.camera.listener.ReadyListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import media.input.image.ImageInput;

import java.util.ArrayList;
import java.util.List;

public class ImageSource extends InputSource<ImageInputEngine> implements NodeProvider, EventListenerNode {

    public ImageCameraManager cameraManager;
    public ImageSourceRenderBinder renderBinder;
    public final TimerLifecycle timerLifecycle;
    public final ImageManagerAdapter cameraBridge;
    public final ImageSourceConfig options;

    /**
     * 使用 HandlerTimer 的模式
     */
    public static final int MODE_TIMER_LOOP = 1;

    public ImageSource(ImageSourceConfig config) {
        super("image");
        options = config;
        // The pipeline must be set before initCameraManager, which registers the manager with it.
        pipeline = config.getPipeline();
        initCameraManager();
        // Built after initCameraManager, so the adapter holds the created manager rather than
        // null.
        cameraBridge = new ImageManagerAdapter(cameraManager);
        renderBinder = new ImageSourceRenderBinder();

        Timer2 timer;
        // The mode is read once here, so later setMode calls do not replace this instance's timer.
        if (config.getMode() == MODE_TIMER_LOOP) {
            timer = new HandlerTimer();
        } else {
            timer = new NoOpTimer();
        }

        timer.setCallback(new TimerCallback());
        // The lifecycle wrapper is the timer's node in the graph, and collectNodes returns it.
        timerLifecycle = new TimerLifecycle(timer);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onAttached() {
        renderBinder.attach(getSession(), config);
    }

    @Override
    public void onEventBegin(String event, int priority) {

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean isStarted() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logDebug(getSourceName(), "image startPreview,do nothing");
        }
        return false;
    }

    @Override
    public void onFrame() {
        // A shown image frame needs nothing more from the source.
    }

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public boolean requestState(boolean restart) {

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling the source also gates the manager's rect dispatch, which is
        // skipped while preview is disabled.
        super.setEnabled(enabled);
        if (cameraManager != null) {
            cameraManager.setPreviewEnabled(enabled);
        }
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    public void notifyCameraFrame(){
        // Observers come from the pipeline, and each one that implements ReadyListener gets
        // onReady.
        ArrayList<CameraFeature> obs = pipeline.getObserverList();
        for (int i=0; i<obs.size(); i++ ){
            if (obs.get(i) instanceof ReadyListener) {
                ((ReadyListener)obs.get(i)).onReady();
            }
        }
    }

    @Override
    public void onEventEnd(String event, int priority) {
        // Only priority -1 clears the engine's input data; any other priority leaves it as it is.
        if (-1 == priority) {
            getInput().clearInputData();
        }
    }

    @Override
    public ImageInputEngine getInput() {
        // The engine lives in the render binder, which creates it in its own onAttached.
        return renderBinder.getInput();
    }

    public String getSourceName() {
        return "ImageInputSource";
    }

    public final void initCameraManager() {
        final ImageCameraManager.Builder managerBuilder = new ImageCameraManager.Builder();
        managerBuilder.setRenderBinder(pipeline);
        cameraManager = managerBuilder.build();
        // Preview starts enabled only if the source reports itself available at construction.
        cameraManager.setPreviewEnabled(isAvailable());
    }

    @AnyThread
    public void startImageRender(@NonNull ImageInput imageInput,boolean update) {
        // Sets the config mode to the MODE_TIMER_LOOP value; the timer already built for this
        // source stays as it is.
        options.setMode(1);
        // ReadyListener observers are notified before the image data reaches the engine.
        notifyCameraFrame();
        getInput().setInputData(imageInput, update);
    }


    @Override
    public void resume() {
        // Resuming re-runs the manager's first-frame path, which hides the preview cover.
        cameraManager.restartPreview();
    }

    @Override
    public void release() {

    }

    @Override
    public InputSourceHandler getHandler() {
        return cameraBridge;
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo ret = new MediaInfo();
        // Only an empty ImageInfo is filled in, so no image details are reported.
        ret.image = new ImageInfo();
        return ret;
    }

    @Override
    public void collectNodes(@NonNull List<Node> ns) {
        // Both the render binder and the timer lifecycle join the graph as nodes.
        ns.add(renderBinder);
        ns.add(timerLifecycle);
    }

    @Override
    public void onReset(){

    }

    @Override
    public void reset() {
        // Delegates to the binder, whose stopRendering asks the engine to refresh on its GL
        // thread.
        renderBinder.stopRendering();
    }

    public class TimerCallback implements Timer2.FrameCallback {
        @Override
        public void onFrame() {
            // Each timer tick resets the source, so in timer-loop mode the engine is refreshed on
            // every tick.
            reset();
        }
    }
}
