package sdk.core.lib.account.camera.image;

import android.graphics.Bitmap;

/**
 * The picture the account camera has just taken and cropped, held for the confirm screen: the
 * camera fragment puts it here and AccountCameraConfirmActivity shows, saves and clears it.
 */
public class CameraImageHolder {

    private static final CameraImageHolder INSTANCE = new CameraImageHolder();

    private Bitmap bitmap;

    public static CameraImageHolder instance() {
        return INSTANCE;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
