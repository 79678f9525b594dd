package g.p.g.p.g.r.o.callback;

import graph.nodes.Node;

/**
 * Feature 基类
 *
 */
public interface CameraFeature extends Node {
}
