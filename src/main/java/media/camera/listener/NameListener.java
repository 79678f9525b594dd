/*
 * Declares add, change and remove callbacks for a name. Only the change callback allows a null
 * name.
 */
package media.camera.listener;

import androidx.annotation.Nullable;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface NameListener extends CameraFeature {
    void onNameAdded(String name);

    void onNameChanged(@Nullable String name);

    void onNameRemoved(String name);
}
