/*
 * Contract for the image-state node: frame-data, event and node callbacks plus incrementRefresh,
 * with StateCallback reporting activity changes.
 */
package app.camera.image;

import graph.nodes.EventListenerNode;
import graph.nodes.ListenerNode;
import media.camera.listener.FrameDataListener;

public interface ImageStateListener extends FrameDataListener, EventListenerNode, ListenerNode {

    void incrementRefresh();

    interface StateCallback {

        void onActive();

        void onInactive();

        void onStopProcessing();

    }

}
