package com.renvozo.labdeviceinfo;

import android.content.Context;

/**
 * Stand-in for the maker's device-grading library (native CPU/GPU benchmark tables), which no
 * registry serves. It grades the CPU by its core count and reports the GPU as unknown (0).
 */
public class LabDeviceMaker {
    public LabDeviceMaker(Context context) {
    }

    public LabDeviceModel infoMake() throws ClassNotFoundException {
        int cores = Runtime.getRuntime().availableProcessors();
        return new LabDeviceModel(cores >= 8 ? 3 : cores >= 4 ? 2 : 1, 0);
    }
}
