/*
 * Built from a LayerFlags, whose drag, bound, hidden, scale and rotation values its constructor
 * reads; LayerListener.onStateLoaded receives instances.
 */
package app.layer.model;

import app.layer.control.LayerFlags;

public class LayerFlagsCopier {

    public LayerFlagsCopier(LayerFlags flags) {
        boolean draggable = flags.draggable;
        int minBound = flags.minBound;
        boolean hidden = flags.hidden;
        int maxBound = flags.maxBound;
        boolean scalable = flags.scalable;
        int rotation = flags.rotation;
    }
}
