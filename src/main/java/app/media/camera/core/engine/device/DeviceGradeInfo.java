package app.media.camera.core.engine.device;

import camera.params.ParameterSelection;

/**
 * CPU and GPU grades reported by the AI engine, kept once per statistics reporter as its
 * ParameterSelection: CPU level = index, GPU level = secondaryIndex, GPU vendor = label, GPU
 * renderer = secondaryLabel (the names the camera statistics read).
 */
public class DeviceGradeInfo extends ParameterSelection {
}
