package app.media.camera.kit.core.nodes.listener.callback;

import java.util.List;

import graph.nodes.Node;

/** A node that brings further nodes with it; the server adds them when it adds this one. */
public interface ChildNodesProvider {
    List<Node> getChildNodes();
}
