/*
 * Defines the abstract base for an input source that sits in a node graph as a Node and also
 * observes frames. A manager first calls attach to hand it an engine session and a pipeline
 * config, then sets enabled to mark which source is current. isAvailable reports that enabled flag
 * to the graph. Subclasses supply the input adapter and the start, stop, pause, resume and
 * state-request behaviour, and report their state changes through the listener set on them.
 */
package app.input.source;

import app.dump.MediaInfo;
import app.render.input.CameraHubPipeline;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.egl.queue.EngineSource;
import render.engine.frame.EngineAdapter;
import render.engine.frame.RenderContract;

public abstract class InputSource<Input extends EngineAdapter>
        implements Node, RenderContract.FrameObserver {

    public EngineSource session;
    public NodeServer pipeline;
    public String name;
    /**
     * Volatile, so a listener replaced on one thread is seen by callbacks fired from another
     * thread.
     */
    public volatile SourceStateListener stateListener;
    public CameraHubPipeline config;

    public boolean enabled;

    public InputSource(String name) {
        this.name = name;
    }


    /**
     * Final so both fields are always stored before onAttached runs; subclasses can rely on
     * session and config being set inside that hook.
     */
    public final void attach(EngineSource controller, CameraHubPipeline config) {
        session = controller;
        this.config = config;
        onAttached();
    }

    public abstract Input getInput();

    public abstract void onAttached();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isStarted();

    public abstract boolean requestState(boolean enabled);

    public abstract MediaInfo getMediaInfo();

    public abstract boolean isSwitching();

    public abstract InputSourceHandler getHandler();

    public abstract void reset();

    public abstract void release();

    @Override
    public boolean isAvailable() {
        return enabled;
    }

    public abstract boolean isReady();

    public void onClose() {
    }

    @Override
    public void setServer(NodeServer pipeline) {
        this.pipeline = pipeline;
    }

    public abstract boolean isActive();


    public abstract void pause();

    public abstract boolean start();

    public abstract boolean stop();

    public abstract void resume();

    public void setOnSourceStateChangedListener(SourceStateListener listener) {
        stateListener = listener;
    }

    public EngineSource getSession() {
        return session;
    }

    public interface SourceStateListener {
        void onSourceStarted(InputSource inputSource);

        void onSourceSwitched(InputSource inputSource);

        void onSourceStopped(InputSource inputSource);

        void onSourceClosed(InputSource inputSource);
    }

}
