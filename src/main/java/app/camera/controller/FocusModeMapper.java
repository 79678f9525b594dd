/*
 * Translates in both directions between MTCamera.FocusMode values and the focus-mode strings of
 * android.hardware.Camera.Parameters. It uses two HashMaps that the static initializer fills once.
 * A mode or name with no entry gives null rather than an exception, so callers converting
 * device-reported modes must skip or handle those nulls.
 */
package app.camera.controller;

import android.hardware.Camera;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class FocusModeMapper {

    public static final Map<MTCamera.FocusMode, String> modeToName = new HashMap<>();

    public static final Map<String, MTCamera.FocusMode> nameToMode = new HashMap<>();

    static {
        // The seven pairs here mirror the seven in nameToMode. For example, toName(MACRO) gives
        // Camera.Parameters.FOCUS_MODE_MACRO, and fromName of that string gives MACRO back;
        // editing only one map breaks that round trip.
        modeToName.put(MTCamera.FocusMode.AUTO, Camera.Parameters.FOCUS_MODE_AUTO);
        modeToName.put(MTCamera.FocusMode.EDOF, Camera.Parameters.FOCUS_MODE_EDOF);
        modeToName.put(MTCamera.FocusMode.FIXED, Camera.Parameters.FOCUS_MODE_FIXED);
        modeToName.put(MTCamera.FocusMode.INFINITY, Camera.Parameters.FOCUS_MODE_INFINITY);
        modeToName.put(MTCamera.FocusMode.MACRO, Camera.Parameters.FOCUS_MODE_MACRO);
        modeToName.put(MTCamera.FocusMode.CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        modeToName.put(MTCamera.FocusMode.CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_AUTO, MTCamera.FocusMode.AUTO);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_EDOF, MTCamera.FocusMode.EDOF);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_FIXED, MTCamera.FocusMode.FIXED);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_INFINITY, MTCamera.FocusMode.INFINITY);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_MACRO, MTCamera.FocusMode.MACRO);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, MTCamera.FocusMode.CONTINUOUS_PICTURE);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, MTCamera.FocusMode.CONTINUOUS_VIDEO);
    }

    /**
     * Returns null for a null mode or for any FocusMode constant not listed above.
     */
    public static String toName(MTCamera.FocusMode focusMode) {

        return modeToName.get(focusMode);
    }

    /**
     * Returns null for any string outside the seven mapped names, including null.
     */
    public static MTCamera.FocusMode fromName(String name) {

        return nameToMode.get(name);
    }
}
