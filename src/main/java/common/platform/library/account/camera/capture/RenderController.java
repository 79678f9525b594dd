package common.platform.library.account.camera.capture;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * What the account camera renders from: the facing the screen asks for, 0 for the front camera (the
 * face shot, whose crop takes a 270 sensor baseline) and 1 for the back camera (the cards).
 */
public class RenderController {

    private final int facing;

    public RenderController(int facing) {
        this.facing = facing;
    }

    public MTCamera.Facing getFacing() {
        return facing == 0 ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
    }
}
