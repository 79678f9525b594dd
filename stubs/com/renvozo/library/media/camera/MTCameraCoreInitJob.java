// Stand-in for the init job of the maker's camera device core (CameraJobFactory adds it to the
// camera SDK init): the device core is not rebuilt here (the Camera1 device runs on the host's camera), so the
// job has no work on either thread.
package com.renvozo.library.media.camera;

import camera.init.InitJob;

public class MTCameraCoreInitJob extends InitJob {

    public MTCameraCoreInitJob() {
        super("MTCameraCoreInitJob");
    }

    @Override
    public String getConfigName() {
        return "CameraCoreInitConfig";
    }
}
