/*
 * Provides a lighter base source for the node graph. attach stores the session and config before
 * calling onAttached, and the input adapter is held in a settable field. Availability to the graph
 * follows the started flag rather than an enabled flag.
 */
package app.input.source;

import app.render.input.CameraHubPipeline;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.egl.queue.EngineSource;
import render.engine.frame.EngineAdapter;
import render.engine.frame.RenderContract;

public abstract class SimpleInputSource<Input extends EngineAdapter>
        implements Node, RenderContract.FrameObserver {

    public CameraHubPipeline config;
    public EngineSource session;
    public NodeServer pipeline;
    public Input input;
    public boolean started;

    @Override
    public void onFrame() {

    }

    public abstract void onAttached();

    public abstract String getName();

    public final void attach(EngineSource controller, CameraHubPipeline config) {
        session = controller;
        this.config = config;
        onAttached();
    }


    public void setInput(Input input) {
        this.input = input;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Returns false until setStarted(true) is called, so the graph treats the source as
     * unavailable until then.
     */
    @Override
    public boolean isAvailable() {
        return started;
    }

    public void onPause() {

    }

    public EngineSource getSession() {
        return session;
    }

    public Input getInput() {
        return input;
    }

    public NodeServer getPipeline() {
        return pipeline;
    }

    @Override
    public void setServer(NodeServer pipeline) {
        this.pipeline = pipeline;
    }

}
