/*
 * Pure static lookups that map a mode, display rotation, camera facing or draw flag to small
 * integer codes. The codes are used as they stand and are not given meaning here.
 */
package engine.render.support;

import com.renvozo.library.media.camera.common.AspectRatioGroup;

public class DisplayRotation {

    /**
     * 根据模式与显示旋转角度返回对应编号，未知模式返回 0
     */
    public static int getRotationCode(int mode, int mDisplayRotation) {
        // Mode 1 ignores the rotation entirely. Modes 2 to 4 treat 90 and 270 as one orientation
        // and every other value, including 0 and 180, as the other.
        int rotation = 0;
        switch (mode) {
            case 1:
                rotation = 1;
                break;
            case 2:
                if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
                    rotation = 2;
                } else {
                    rotation = 3;
                }
                break;
            case 3:
                if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
                    rotation = 4;
                } else {
                    rotation = 5;
                }
                break;
            // Mode 4 uses the full-screen aspect: a width-to-height ratio below 2 gives the same
            // codes as mode 3, and anything else gives 6 or 7. A 16:9 ratio (1.78) gives 4 or 5,
            // an 18:9 ratio (2.0) gives 6 or 7, and a zero width or height leaves 0.
            case 4:
                float width = AspectRatioGroup.fullScreen.getWidth();
                float height = AspectRatioGroup.fullScreen.getHeight();
                if (width != 0 && height != 0) {
                    if (width / height < 2) {
                        if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
                            rotation = 4;
                        } else {
                            rotation = 5;
                        }
                    } else {
                        if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
                            rotation = 6;
                        } else {
                            rotation = 7;
                        }
                    }
                }
                break;
        }
        return rotation;
    }

    /**
     * Flags 0 and 1 pass through unchanged, and every other value becomes -1.
     */
    public static int normalizeFlag(int previewDrawFlag) {
        switch (previewDrawFlag) {
            case 0:
                return 0;
            case 1:
                return 1;
        }
        return -1;
    }

    /**
     * Front-facing cameras get codes 1 to 4 and back-facing cameras 5 to 8, offset by 4. A
     * rotation of 0 gives 2 or 6, 180 gives 4 or 8, 270 gives 3 or 7, and any other value,
     * including 90, gives 1 or 5.
     */
    public static int getFacingRotationCode(boolean frontCamera, int cameraRotation) {
        switch (cameraRotation) {
            case 0:
                if (frontCamera) {
                    return 2;
                }
                return 6;
            case 180:
                if (frontCamera) {
                    return 4;
                }
                return 8;
            case 270:
                if (frontCamera) {
                    return 3;
                }
                return 7;
        }
        if (frontCamera) {
            return 1;
        }
        return 5;
    }
}
