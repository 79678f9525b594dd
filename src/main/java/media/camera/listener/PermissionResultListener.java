/*
 * Declares a permission-result callback. It receives the request code, an array of names and an
 * array of int results, both arrays marked non-null.
 */
package media.camera.listener;

import androidx.annotation.NonNull;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface PermissionResultListener extends CameraFeature {
    /**
     * Requesting permissions result
     */
    void onPermissionResult(int code, @NonNull String[] names, @NonNull int[] results);
}
