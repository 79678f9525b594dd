package common.platform.library.account.camera.capture;

import android.hardware.Camera;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * What the account camera renders from: the facing the screen asks for, as
 * android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
 */
public class RenderController {

    private final int facing;

    public RenderController(int facing) {
        this.facing = facing;
    }

    public MTCamera.Facing getFacing() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
    }
}
