package com.renvozo.mtlab.MTAiInterface.common;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class DeviceInfo {
    public int cpu_level;
    public int gpu_level;
    public String gpu_vendor;
    public String gpu_renderer;
}
