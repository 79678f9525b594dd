/*
 * Translates in both directions between MTCamera.FlashMode values and the flash-mode strings of
 * android.hardware.Camera.Parameters. It uses two HashMaps that the static initializer fills once,
 * and a lookup with no entry returns null instead of throwing.
 */
package app.camera.controller;

import android.hardware.Camera;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class FlashModeMapper {

    public static final Map<MTCamera.FlashMode, String> modeToName = new HashMap<>();

    public static final Map<String, MTCamera.FlashMode> nameToMode = new HashMap<>();

    static {
        // Both maps must hold the same five pairs so that fromName(toName(mode)) returns mode;
        // adding a pair to only one map breaks that round trip.
        modeToName.put(MTCamera.FlashMode.ON, Camera.Parameters.FLASH_MODE_ON);
        modeToName.put(MTCamera.FlashMode.OFF, Camera.Parameters.FLASH_MODE_OFF);
        modeToName.put(MTCamera.FlashMode.AUTO, Camera.Parameters.FLASH_MODE_AUTO);
        modeToName.put(MTCamera.FlashMode.RED_EYE, Camera.Parameters.FLASH_MODE_RED_EYE);
        modeToName.put(MTCamera.FlashMode.TORCH, Camera.Parameters.FLASH_MODE_TORCH);
        nameToMode.put(Camera.Parameters.FLASH_MODE_ON, MTCamera.FlashMode.ON);
        nameToMode.put(Camera.Parameters.FLASH_MODE_OFF, MTCamera.FlashMode.OFF);
        nameToMode.put(Camera.Parameters.FLASH_MODE_AUTO, MTCamera.FlashMode.AUTO);
        nameToMode.put(Camera.Parameters.FLASH_MODE_RED_EYE, MTCamera.FlashMode.RED_EYE);
        nameToMode.put(Camera.Parameters.FLASH_MODE_TORCH, MTCamera.FlashMode.TORCH);
    }

    /**
     * Returns null for a null mode or for any FlashMode constant not listed above.
     */
    public static String toName(MTCamera.FlashMode flashMode) {

        return modeToName.get(flashMode);
    }

    /**
     * Returns null for a name that is not one of the five mapped strings, so callers must handle a
     * missing mode.
     */
    public static MTCamera.FlashMode fromName(String name) {

        return nameToMode.get(name);
    }
}
