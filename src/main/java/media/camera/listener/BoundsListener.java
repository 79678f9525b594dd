/*
 * Declares three callbacks for size, bounds and position changes, each taking a camera params
 * type.
 */
package media.camera.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * RestrictTo limits use to the same library group, and lint flags callers outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface BoundsListener extends CameraFeature {
    void onBoundsChanged(CameraSize pictureSize);
    void onSizeChanged(@NonNull PreviewSize cameraSize);
    void onPositionChanged(@NonNull PictureSize position);
}
