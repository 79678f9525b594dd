/*
 * Decides, per standard flash mode, whether the current device model appears on a blocklist.
 * isFlashModeSupported checks the four primary arrays and isFlashModeAllowed checks the four
 * secondary ones, each picking one array by mode and matching Build.MODEL case-insensitively.
 * Modes other than auto, on, off and torch pass both checks without any lookup.
 */
package app.camera.quirks;

import android.hardware.Camera;
import android.os.Build;

/**
 * This class helps with blocked flash modes on specific cameras and phones.
 */
public class FlashModeBlocklist {
    /**
     * The four primary arrays hold the same models, so a listed model reports every one of the
     * four standard modes as unsupported.
     */
    public static final String[] flashTorchModels = new String[]{
        "A1601",
        "GT-I9500",
        "OPPO R9 Plusm A",
        "OPPO A59m",
        "OPPO R11",
        "OPPO R11s",
        "m2 note",
        "Letv X500",
        "vivo Y66",
        "vivo Y55",
        "vivo X5L",
        "vivo V3Max A",
        "Redmi Note2",
        "ASUS_T00F",
        "vivo Y22iL",
        "X9009",
        "TAG-TL00",
        "F100",
        "OPPO R9s",
        "PRO 7-S",
        "OPPO A57",
        "m1 metal",
        "OPPO R9tm",
    };

    public static final String[] flashAutoModels = new String[]{
            "A1601",
            "GT-I9500",
            "OPPO R9 Plusm A",
            "OPPO A59m",
            "OPPO R11",
            "OPPO R11s",
            "m2 note",
            "Letv X500",
            "vivo Y66",
            "vivo Y55",
            "vivo X5L",
            "vivo V3Max A",
            "Redmi Note2",
            "ASUS_T00F",
            "vivo Y22iL",
            "X9009",
            "TAG-TL00",
            "F100",
            "OPPO R9s",
            "PRO 7-S",
            "OPPO A57",
            "m1 metal",
            "OPPO R9tm",
    };

    public static final String[] flashOnModels = new String[]{
            "A1601",
            "GT-I9500",
            "OPPO R9 Plusm A",
            "OPPO A59m",
            "OPPO R11",
            "OPPO R11s",
            "m2 note",
            "Letv X500",
            "vivo Y66",
            "vivo Y55",
            "vivo X5L",
            "vivo V3Max A",
            "Redmi Note2",
            "ASUS_T00F",
            "vivo Y22iL",
            "X9009",
            "TAG-TL00",
            "F100",
            "OPPO R9s",
            "PRO 7-S",
            "OPPO A57",
            "m1 metal",
            "OPPO R9tm",
    };

    public static final String[] flashOffModels = new String[]{
            "A1601",
            "GT-I9500",
            "OPPO R9 Plusm A",
            "OPPO A59m",
            "OPPO R11",
            "OPPO R11s",
            "m2 note",
            "Letv X500",
            "vivo Y66",
            "vivo Y55",
            "vivo X5L",
            "vivo V3Max A",
            "Redmi Note2",
            "ASUS_T00F",
            "vivo Y22iL",
            "X9009",
            "TAG-TL00",
            "F100",
            "OPPO R9s",
            "PRO 7-S",
            "OPPO A57",
            "m1 metal",
            "OPPO R9tm",
    };

    /**
     * All four secondary arrays are empty, so as they stand isFlashModeAllowed returns true for
     * every mode.
     */
    public static final String[] secondaryTorchModels = new String[]{
    };

    public static final String[] secondaryAutoModels = new String[]{
    };

    public static final String[] secondaryOnModels = new String[]{
    };

    public static final String[] secondaryOffModels = new String[]{
    };

    /**
     * Checks if a flashMode is blocked on the current device or not.
     *
     * @param flashMode is the mode which needs to be checked.
     * @return It returns {@code true} in case that the flashMode is not blocked. Otherwise {@code false}.
     */
    public static boolean isFlashModeAllowed(String flashMode) {
        String[] secondarySupportedFormats;
        // A string switch, so a null flashMode throws NullPointerException; unmatched modes such
        // as red-eye return true at once.
        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                secondarySupportedFormats = secondaryAutoModels;
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                secondarySupportedFormats = secondaryOnModels;
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                secondarySupportedFormats = secondaryOffModels;
                break;
            case Camera.Parameters.FLASH_MODE_TORCH:
                secondarySupportedFormats = secondaryTorchModels;
                break;
            default:
                return true;
        }
        // A match on the model alone, with the manufacturer ignored and case ignored, makes the
        // mode disallowed.
        for (String model : secondarySupportedFormats) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a flashMode is supported on the current device or not.
     *
     * @param flashMode is the mode which needs to be checked.
     * @return It returns {@code true} in case that the flashMode is supported. Otherwise {@code false}.
     */
    public static boolean isFlashModeSupported(String flashMode) {
        String[] notSupportedFormats;

        // Same selection as isFlashModeAllowed but against the primary arrays; null again throws
        // and unknown modes return true.
        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                notSupportedFormats = flashAutoModels;
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                notSupportedFormats = flashOnModels;
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                notSupportedFormats = flashOffModels;
                break;
            case Camera.Parameters.FLASH_MODE_TORCH:
                notSupportedFormats = flashTorchModels;
                break;
            default:
                return true;
        }
        // equalsIgnoreCase means a Build.MODEL that differs from a listed entry only in letter
        // case still counts as unsupported.
        for (String model : notSupportedFormats) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }
}
