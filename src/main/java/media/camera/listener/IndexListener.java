/*
 * Declares one callback that receives the previous index, not the new one.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface IndexListener extends CameraFeature {

    void onIndexChanged(int previousIndex);
}
