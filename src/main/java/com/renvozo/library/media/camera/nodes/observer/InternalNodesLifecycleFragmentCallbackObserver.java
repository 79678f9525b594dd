/*
 * Base for lifecycle fragment callbacks that also act as a camera feature; the node server handed
 * to setServer is ignored.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.renderarch.arch.common.lifecycle.UILifecycleFragmentCallback;

import graph.nodes.NodeServer;
import g.p.g.p.g.r.o.callback.CameraFeature;

public abstract class InternalNodesLifecycleFragmentCallbackObserver extends UILifecycleFragmentCallback
    implements CameraFeature {
    @Override
    public void setServer(NodeServer server) {
    }
}
