/*
 * Hands an image input to the observers of a NodeServer pipeline. dispatchInputToEffects calls
 * onResultReceived on each observer that is a ResultListener, and dispatchInputToFilters calls
 * setListener on each that is a ListenerNode. Other observers are skipped. setPipeline must run
 * with a non-null server first, because both dispatch methods read pipeline without a null check.
 */
package app.image.source.render;

import java.util.ArrayList;

import graph.nodes.ListenerNode;
import graph.nodes.NodeServer;
import media.camera.listener.ResultListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.input.image.ImageInput;

public class DataDispatcher {
    public NodeServer pipeline;

    public void dispatchInputToEffects(ImageInput input) {
        ArrayList<CameraFeature> resultListeners = pipeline.getObserverList();
        int size = resultListeners.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                if (resultListeners.get(i) instanceof ResultListener) {
                    ((ResultListener) resultListeners.get(i)).onResultReceived(input);
                }
            }
        }
    }

    public void dispatchInputToFilters(ImageInput input) {
        ArrayList<CameraFeature> listeners = pipeline.getObserverList();
        int size = listeners.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                if (listeners.get(i) instanceof ListenerNode) {
                    ((ListenerNode) listeners.get(i)).setListener(input);
                }
            }
        }
    }

    public void setPipeline(NodeServer server) {
        // A null server is ignored, so the pipeline set earlier stays in use.
        if (server == null) {
            return;
        }
        pipeline = server;
    }
}
