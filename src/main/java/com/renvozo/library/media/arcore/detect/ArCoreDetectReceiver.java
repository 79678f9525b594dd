package com.renvozo.library.media.arcore.detect;

import graph.nodes.Node;

/**
 * Node of the camera graph that takes AR Core tracking state (session running, camera pose) from the AR Core detector.
 */
public interface ArCoreDetectReceiver extends Node {
}
