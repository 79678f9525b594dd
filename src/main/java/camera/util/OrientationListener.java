package camera.util;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Reports the device orientation snapped to 0/90/180/270 and the display rotation, each only when
 * it changes, between enable and disable.
 */
public class OrientationListener extends OrientationEventListener {

    public interface Callback {
        void onDisplayRotationChanged(int rotation);

        void onDeviceOrientationChanged(int orientation);
    }

    private final Context context;
    private final Callback callback;
    private int orientation = -1;
    private int displayRotation = -1;

    public OrientationListener(Context context, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Readings within 5 degrees of a boundary keep the previous value.
        int res = orientation;
        if (degrees <= 40 || degrees >= 320) {
            res = 0;
        } else if (degrees >= 50 && degrees <= 130) {
            res = 90;
        } else if (degrees >= 140 && degrees <= 220) {
            res = 180;
        } else if (degrees >= 230 && degrees <= 310) {
            res = 270;
        }
        if (res != -1 && res != orientation) {
            orientation = res;
            callback.onDeviceOrientationChanged(res);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm != null ? wm.getDefaultDisplay().getRotation() : displayRotation;
        if (rotation != displayRotation) {
            displayRotation = rotation;
            callback.onDisplayRotationChanged(rotation);
        }
    }
}
