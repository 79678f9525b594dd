package com.renvozo.labdeviceinfo;

/** Stand-in (see LabDeviceMaker): the grades that the library reports for a device. */
public class LabDeviceModel {
    private final int cpuGrade;
    private final int gpuGrade;

    public LabDeviceModel(int cpuGrade, int gpuGrade) {
        this.cpuGrade = cpuGrade;
        this.gpuGrade = gpuGrade;
    }

    public int getCpuGrade() {
        return cpuGrade;
    }

    public int getGpuGrade() {
        return gpuGrade;
    }
}
