package app.sdk.camera.util;

import android.util.Log;

/** Error log of the camera fragments. */
public final class DirectController {

    private DirectController() {
    }

    public static void iLoge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
