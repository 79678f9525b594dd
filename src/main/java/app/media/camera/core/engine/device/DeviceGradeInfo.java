package app.media.camera.core.engine.device;

import camera.params.ParameterSelection;

/**
 * CPU and GPU grades reported by the AI engine, kept once per statistics reporter (the reporter
 * holds it as its ParameterSelection, where the camera statistics read these four fields).
 */
public class DeviceGradeInfo extends ParameterSelection {
    public int cpuLevel;
    public int gpuLevel;
    public String gpuVendor;
    public String gpuRenderer;
}
