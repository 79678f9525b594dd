/*
 * Deprecated feature whose implementations expose child nodes of a single type T.
 */
package g.p.g.p.g.r.o.callback;

import graph.nodes.Node;

import java.util.List;

@Deprecated
public interface CompositeFeature<T extends Node> extends CameraFeature {

    /**
     * 获取子节点列表
     */
    List<T> getChildren();
}
