package com.renvozo.library.media.arcore.detect;

import graph.nodes.Node;

/**
 * Node of the camera graph that takes AR Core scene data (point cloud, planes, light estimate) from the AR Core detector.
 */
public interface ArCoreInfoReceiver extends Node {
}
