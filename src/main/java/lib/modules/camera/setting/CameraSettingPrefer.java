package lib.modules.camera.setting;

/**
 * The camera settings that the camera screen keeps while the app runs: which lens it opened last.
 */
public final class CameraSettingPrefer {

    private static final CameraSettingPrefer INSTANCE = new CameraSettingPrefer();

    private volatile boolean frontLens = true;

    private CameraSettingPrefer() {
    }

    public static CameraSettingPrefer getInstance() {
        return INSTANCE;
    }

    public void setLensPosition(boolean front) {
        frontLens = front;
    }

    public boolean isFrontLens() {
        return frontLens;
    }
}
