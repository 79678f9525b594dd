package lib.modules.camera.util;

import android.util.Log;

/** Debug log of the camera screen and its JS command. */
public final class DirectController {

    private DirectController() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
