package com.renvozo.library.media.arcore.detect;

import graph.nodes.Node;

/**
 * Node of the camera graph that takes AR Core augmented face meshes from the AR Core detector.
 */
public interface AugmentedFacesReceiver extends Node {
}
