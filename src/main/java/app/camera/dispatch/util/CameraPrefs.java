/*
 * Records, per camera facing, the preview and picture sizes a camera offered, and reads the
 * current display rotation from the window service. Sizes go into the app's private "camera_prefs"
 * preferences as comma-separated "WIDTHxHEIGHT" strings under a key that ends with the facing.
 * Writes use apply(), so they are queued to storage without blocking the caller.
 */
package app.camera.dispatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.List;

import camera.params.CameraSize;

/**
 * Per-facing camera records: the size lists each camera offered, and the device rotation.
 */
public final class CameraPrefs {

    public static final String PREFS = "camera_prefs";

    private CameraPrefs() {
    }

    /**
     * Overwrites this facing's "preview_sizes_" entry; a null or empty list stores an empty
     * string.
     */
    public static void putPreviewFlag(Context context, String facing, List<? extends CameraSize> sizes) {
        prefs(context).edit().putString("preview_sizes_" + facing, join(sizes)).apply();
    }

    public static void putPictureFlag(Context context, String facing, List<? extends CameraSize> sizes) {
        prefs(context).edit().putString("picture_sizes_" + facing, join(sizes)).apply();
    }

    /**
     * The display's rotation as a Surface.ROTATION_* constant; 0 without a window service.
     */
    public static int getDeviceRotation(Context context, String facing) {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? 0 : wm.getDefaultDisplay().getRotation();
    }

    /**
     * Two sizes give e.g. "1920x1080,1280x720": a comma goes before every size but the first, and
     * a null list gives "".
     */
    private static String join(List<? extends CameraSize> sizes) {
        StringBuilder sb = new StringBuilder();
        if (sizes != null) {
            for (CameraSize size : sizes) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(size.width).append('x').append(size.height);
            }
        }
        return sb.toString();
    }

    /**
     * Every call opens the same named private preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
