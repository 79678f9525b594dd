/*
 * Reports when the preview surface view is attached to or detached from a window, through a single
 * optional listener that the setter replaces.
 */
package com.renvozo.library.media.camera.component.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MTSurfaceView extends SurfaceView {
    public SurfaceViewLifecycleListener lifecycleListener;

    public MTSurfaceView(Context context) {
        this(context, null);
    }

    public MTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        // The listener hears each event before the superclass handles it, on attach and on detach
        // alike; with no listener set, nothing is reported.
        if (lifecycleListener != null) {
            lifecycleListener.onAttached();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (lifecycleListener != null) {
            lifecycleListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    public void setOnSurfaceViewLifecycleListener(SurfaceViewLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    public interface SurfaceViewLifecycleListener {
        void onAttached();

        void onDetached();
    }
}
