package com.renvozo.library.media.arcore.detect;

import android.view.MotionEvent;

import graph.nodes.Node;

/**
 * Node of the camera graph that runs AR Core hit tests for touches on the preview.
 */
public interface ArCoreInfoHitTestProvider extends Node {

    void setViewSize(int width, int height);

    void clearHitTestResult();

    void clearPendingTouchEvent();

    void offerTouchEvent(MotionEvent event);
}
