/*
 * Final utility class exposing one static method that takes a surface-texture listener and a
 * SurfaceTexture.
 */
package app.player.listener;

import android.graphics.SurfaceTexture;

public final class SurfaceTextureBinder {

    public static void bindSurfaceTexture(SurfaceTextureListener surfaceTextureListener,
                                          SurfaceTexture surfaceTexture) {
    }
}
