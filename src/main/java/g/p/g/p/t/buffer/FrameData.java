/*
 * Exposes a frame's bitmap, its rotation and a CameraSize reached through getBuffer, the only
 * accessors the class declares.
 */
package g.p.g.p.t.buffer;

import android.graphics.Bitmap;

import camera.params.CameraSize;

public class FrameData {

    public Bitmap getBitmap() {
        throw null;
    }

    public int getRotation() {
        throw null;
    }

    public CameraSize getBuffer() {
        throw null;
    }

}
