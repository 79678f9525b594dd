/*
 * Answers CameraSession for a host held as a plain Object that is either an androidx Fragment or
 * an Activity. Every method checks for a Fragment first and otherwise casts, so the host must be
 * one of the two. The camera layout is found by a depth-first search of the host's view tree,
 * which is walked again on every call.
 */
package app.camera.dispatch;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.library.media.camera.MTCameraLayout;

/**
 * The camera's host screen as the hub builder receives it: a Fragment or an Activity.
 */
public class DeviceWrapper implements CameraSession {

    public final Object host;

    public DeviceWrapper(Object host) {
        this.host = host;
    }

    @Override
    public Context getContext() {
        if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        return (Context) host;
    }

    @Nullable
    @Override
    public Activity getSafeActivity() {
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    /**
     * The first MTCameraLayout in the host's view tree.
     */
    @Nullable
    @Override
    public MTCameraLayout getCameraLayout() {
        return findLayout(getView());
    }

    @Override
    public boolean isAttached() {
        // A Fragment counts as attached while isAdded; an Activity counts as attached while
        // getSafeActivity finds it alive.
        return host instanceof Fragment ? ((Fragment) host).isAdded() : getSafeActivity() != null;
    }

    @Nullable
    @Override
    public View getView() {
        if (host instanceof Fragment) {
            return ((Fragment) host).getView();
        }
        Activity activity = (Activity) host;
        // A missing window gives a null view, and getCameraLayout then returns null as well.
        return activity.getWindow() == null ? null : activity.getWindow().getDecorView();
    }

    private static MTCameraLayout findLayout(View view) {
        // Searches depth-first with children in index order, and the first match wins, so with two
        // camera layouts the earlier one in the tree is returned; a null view matches neither type
        // and gives null.
        if (view instanceof MTCameraLayout) {
            return (MTCameraLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MTCameraLayout layout = findLayout(group.getChildAt(i));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }
}
