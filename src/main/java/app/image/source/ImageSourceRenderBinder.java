/*
 * Node that owns the ImageInputEngine for an image source. On attach it builds the engine from the
 * session's default engine, cast to TaskListener, with width and height 1, and points the engine's
 * listener at the pipeline. setServer keeps that listener in step with any new server.
 */
package app.image.source;

import app.image.source.render.ImageInputEngine;
import app.input.source.SimpleInputSource;
import graph.nodes.NodeServer;
import render.engine.listener.TaskListener;

public class ImageSourceRenderBinder extends SimpleInputSource<ImageInputEngine> {

    @Override
    public void onAttached() {
        ImageInputEngine input = new ImageInputEngine((TaskListener) getSession().getDefaultEngine(), 1, 1);
        input.setListener(getPipeline());
        setInput(input);
    }

    @Override
    public void setServer(NodeServer server) {
        super.setServer(server);
        // Before onAttached there is no engine yet, so only the base server is updated.
        if (getInput() != null) {
            getInput().setListener(server);
        }
    }

    @Override
    public String getName() {
        return "ImageSourceRenderBinder";
    }

    public void stopRendering() {
        // Asks the engine to refresh on its GL thread.
        getInput().refreshOnGlThread();
    }
}
