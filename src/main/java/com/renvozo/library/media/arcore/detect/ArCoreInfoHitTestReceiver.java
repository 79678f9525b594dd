package com.renvozo.library.media.arcore.detect;

import graph.nodes.Node;

/**
 * Node of the camera graph that takes results of AR Core hit tests on touched points from the AR Core detector.
 */
public interface ArCoreInfoHitTestReceiver extends Node {
}
