package app.imageconfig;

import remote.app.config.ConfigEntry;

import java.util.Map;

/**
 * Whether the effect engine may render on the GPU, as the remote configuration says for a camera
 * and strategy tag (keys "gpu_<camera>-<tag>", with the usual fallback to the default parts).
 * Null when the configuration says nothing.
 */
public class GpuDetector extends AbstractConfigStore {

    public GpuDetector(Map<String, ConfigEntry> configMap) {
        super("gpu_", configMap);
    }

    public Boolean canUseGpu(String cameraId, String strategyTag) {
        return getBooleanWithFallback("gpu", cameraId, strategyTag);
    }
}
