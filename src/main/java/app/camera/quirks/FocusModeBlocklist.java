package app.camera.quirks;

import android.hardware.Camera;
import android.os.Build;

/**
 * This class helps with blocked focus modes on specific cameras and phones.
 */
public class FocusModeBlocklist {

    /**
     * All eight lists are empty, so both checks below return true for every model and mode.
     */
    public static final String[] continuousVideoModels = new String[]{
    };

    public static final String[] continuousPictureModels = new String[]{
    };

    public static final String[] fixedFocusModels = new String[]{
    };

    public static final String[] autoFocusModels = new String[]{
    };

    public static final String[] secondaryContinuousVideoModels = new String[]{
    };

    public static final String[] secondaryContinuousPictureModels = new String[]{
    };

    public static final String[] secondaryFixedFocusModels = new String[]{
    };

    public static final String[] secondaryAutoFocusModels = new String[]{
    };

    /**
     * Checks if a focusMode is blocked on the current device or not.
     *
     * @param focusMode is the mode which needs to be checked.
     * @return It returns {@code true} in case that the focusMode is not blocked. Otherwise {@code false}.
     */
    public static boolean isFocusModeAllowed(String focusMode) {
        // Only auto, continuous-video, fixed and continuous-picture are looked up. Other modes,
        // such as macro or infinity, are always allowed, and null throws from the string switch.
        String[] secondarySupportedFormats;
        switch (focusMode) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
                secondarySupportedFormats = secondaryAutoFocusModels;
                break;
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                secondarySupportedFormats = secondaryContinuousVideoModels;
                break;
            case Camera.Parameters.FOCUS_MODE_FIXED:
                secondarySupportedFormats = secondaryFixedFocusModels;
                break;
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                secondarySupportedFormats = secondaryContinuousPictureModels;
                break;
            default:
                return true;
        }
        for (String model : secondarySupportedFormats) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a focusMode is supported on the current device or not.
     *
     * @param focusMode is the mode which needs to be checked.
     * @return It returns {@code true} in case that the focusMode is supported. Otherwise {@code false}.
     */
    public static boolean isFocusModeSupported(String focusMode) {
        // The primary lists answer "supported" and the secondary lists answer "allowed". Both
        // match Build.MODEL ignoring case.
        String[] notSupportedFormats;

        switch (focusMode) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
                notSupportedFormats = autoFocusModels;
                break;
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                notSupportedFormats = continuousVideoModels;
                break;
            case Camera.Parameters.FOCUS_MODE_FIXED:
                notSupportedFormats = fixedFocusModels;
                break;
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                notSupportedFormats = continuousPictureModels;
                break;
            default:
                return true;
        }
        for (String model : notSupportedFormats) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }
}
