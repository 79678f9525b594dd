/*
 * Reads the camera's global switches and two numeric limits from the shared configuration map,
 * passing the "camera_switch_" prefix to the inherited lookups. Each getter builds its key from a
 * fixed entry name with no camera or tag part. Boolean switches go through the private flag
 * helper, while the timeout and maximum pending count are read as longs with the same key shape.
 */
package app.camera.strategy.imageconfig.store;

import app.imageconfig.AbstractConfigStore;
import remote.app.config.ConfigEntry;

import java.util.Map;

/**
 * The camera's global switches, read for the default camera and strategy tag
 * ("<name>_tDef-sDef"). Each is null when the configuration says nothing.
 */
public class FeatureSwitches extends AbstractConfigStore {

    public FeatureSwitches(Map<String, ConfigEntry> configMap) {
        super("camera_switch_", configMap);
    }

    /**
     * Passing null for both parts puts every switch on the default key, so no switch here can
     * differ by camera or tag.
     */
    private Boolean flag(String name) {
        return getBoolean(buildKey(name, null, null));
    }

    public Boolean isEnabled() {
        return flag("enable");
    }

    public Boolean getPreviewFlag() {
        return flag("previewFlag");
    }

    public Boolean getPictureFlag() {
        return flag("pictureFlag");
    }

    public Boolean getVideoFlag() {
        return flag("videoFlag");
    }

    public Long getTimeout() {
        return getLong(buildKey("timeout", null, null));
    }

    public Boolean isInfoCollectionOpen() {
        return flag("infoCollection");
    }

    public Boolean isBuglyLogOpen() {
        return flag("buglyLog");
    }

    public Boolean isCaptureExtOpened() {
        return flag("captureExt");
    }

    public Boolean isPauseLogOpen() {
        return flag("pauseLog");
    }

    public Boolean getAsyncEnabled() {
        return flag("asyncEncode");
    }

    public Boolean getFenceEnabled() {
        return flag("fence");
    }

    /**
     * Like the timeout, this is read as a long on the default key rather than through flag.
     */
    public Long getMaxPendingCount() {
        return getLong(buildKey("maxPendingCount", null, null));
    }

    public Boolean getHardwareEnabled() {
        return flag("hardwareEncode");
    }

    public Boolean isAnrExtendLogEnabled() {
        return flag("anrExtendLog");
    }

    public Boolean getStrategyVersion() {
        return flag("version");
    }
}
