// Stand-in for the init job of the maker's ARCore camera module (CameraJobFactory adds it to the
// camera SDK init): this host has no ARCore, so the job has no work on either thread.
package com.renvozo.library.media.arcore.init;

import camera.init.InitJob;

public class MTArCoreCameraInitJob extends InitJob {

    public MTArCoreCameraInitJob() {
        super("MTArCoreCameraInitJob");
    }

    @Override
    public String getConfigName() {
        return "ArCoreInitConfig";
    }
}
