package app.camera.preview.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The screen that hosts a camera (a fragment or an activity, as MTCamera.Builder is given it):
 * its context and the views the camera plugins look up.
 */
public class CameraContainer {

    private final Object host;

    public CameraContainer(Object host) {
        this.host = host;
    }

    @Nullable
    public Context getContext() {
        if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        if (host instanceof Context) {
            return (Context) host;
        }
        return null;
    }

    /**
     * Null while the host has no view (a fragment before onCreateView) or no view of that id.
     */
    @Nullable
    public View findViewById(@IdRes int id) {
        if (host instanceof Fragment) {
            View root = ((Fragment) host).getView();
            return root == null ? null : root.findViewById(id);
        }
        if (host instanceof Activity) {
            return ((Activity) host).findViewById(id);
        }
        return null;
    }
}
