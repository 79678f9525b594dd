/*
 * Callbacks for a SurfaceTexture's creation, updates, size changes and destruction. All five
 * methods are annotated to run on the UI thread, and two of them return a boolean to the caller.
 */
package app.player.listener;

import android.graphics.SurfaceTexture;

import androidx.annotation.UiThread;

public interface SurfaceTextureListener {
    @UiThread
    void onSurfaceCreated();

    @UiThread
    boolean shouldKeepSurface();

    @UiThread
    void onSurfaceUpdated(SurfaceTexture surface);

    @UiThread
    void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

    @UiThread
    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);
}
