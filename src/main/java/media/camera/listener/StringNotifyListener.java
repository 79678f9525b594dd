/*
 * Declares added and posted callbacks, each receiving a string marked non-null.
 */
package media.camera.listener;

import androidx.annotation.NonNull;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface StringNotifyListener extends CameraFeature {
    void onStringAdded(@NonNull String string);

    void onStringPosted(@NonNull String string);
}
