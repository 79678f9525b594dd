/*
 * Plays camera action sounds through the platform MediaActionSound on API 26 (Android 8.0) and
 * later, and through MediaActionSoundCompat on older versions. The constructor creates only the
 * matching player, and release, load and play repeat the same SDK check, so each call reaches that
 * player.
 */
package app.render.input;

import android.media.MediaActionSound;
import android.os.Build;
import app.camera.util2.CameraLog;

public class MediaActionSoundProxy {

    /**
     * Only one of these two fields is non-null; the SDK level at construction decides which.
     */
    public MediaActionSound mediaActionSound;
    public MediaActionSoundCompat mediaActionSoundCompat;

    public MediaActionSoundProxy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MediaActionSoundProxy", "init MediaActionSound");
            }
            mediaActionSound = new MediaActionSound();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MediaActionSoundProxy", "init MediaActionSoundCompat");
            }
            mediaActionSoundCompat = new MediaActionSoundCompat();
        }
    }

    /**
     * Frees the active player; neither field is set back to null.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaActionSound.release();
        } else {
            mediaActionSoundCompat.release();
        }
    }

    /**
     * Preloads the sound so that a later play with the same id does not have to load it first.
     */
    public void load(int actionShutterClick) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaActionSound.load(actionShutterClick);
        } else {
            mediaActionSoundCompat.load(actionShutterClick);
        }
    }

    public void play(int actionShutterClick) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaActionSound.play(actionShutterClick);
        } else {
            mediaActionSoundCompat.play(actionShutterClick);
        }
    }
}
