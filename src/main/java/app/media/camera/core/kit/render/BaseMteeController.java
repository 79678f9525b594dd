package app.media.camera.core.kit.render;

import app.render.mtee.MteeRender;
import graph.nodes.NodeServer;
import graph.nodes.ServerAwareNode;

/**
 * Base of the effect controllers that an MteeRender adds to its node graph: bound to the render
 * when its layer model is attached, and reaching the other nodes through the node server.
 */
public class BaseMteeController extends ServerAwareNode {

    public MteeRender render;

    public void bind(MteeRender render) {
        this.render = render;
    }

    public NodeServer getNodeServer() {
        return server;
    }
}
