// Stand-in for the init job of the maker's camera device core (CameraJobFactory adds it to the
// camera SDK init): the device core is not rebuilt here (StandInCameraDevice stands for it), so the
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
