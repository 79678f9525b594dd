package lib.camera.core.media.render.arch.detect.source;

import java.util.ArrayList;

import app.camera.video.VideoHost;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import render.engine.DetectParams;
import render.util.FrameMatrixHelper;

/**
 * The producer's source processors: each VideoHost node of the graph may draw the frame itself
 * (a video standing in for the camera, for instance). process reports whether one of them drew.
 */
public class ProcessingChain {

    public DetectParams renderer;
    public NodeServer effects;

    public void setRenderer(DetectParams renderer) {
        this.renderer = renderer;
    }

    public void setEffects(NodeServer effects) {
        this.effects = effects;
    }

    public boolean process(RenderRequest request, FrameTarget target) {
        if (effects == null) {
            return false;
        }
        boolean drawn = false;
        ArrayList<Node> nodes = effects.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof VideoHost) {
                drawn |= ((VideoHost) nodes.get(i)).process(request, target);
            }
        }
        return drawn;
    }

    /** The vertex rotation for a frame drawn at the given orientation. */
    public float[] rotationMatrix(int rotation) {
        return FrameMatrixHelper.getOrientationMatrix(rotation);
    }
}
