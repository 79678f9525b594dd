/*
 * Declares one callback that receives two ints, a value and a tag.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface IntPairListener extends CameraFeature {
    void onIntPair(int value, int tag);
}
