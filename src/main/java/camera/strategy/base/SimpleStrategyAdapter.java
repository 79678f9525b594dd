/*
 * Answers camera feature questions (enable switch, preview, picture and video flags, timeout,
 * logging switches and video encoder settings) from a FeatureSwitches store taken from the
 * strategy config. One instance per process is built lazily through getSharedInstance, and
 * initialize runs inside its constructor to fetch the store. Each getter first checks for a
 * missing store, then for a null answer, and substitutes a default. The default is false for most
 * switches, true for capture extension and getStrategyVersion, and null for the nullable flags,
 * timeout and encoder values.
 */
package camera.strategy.base;

import app.camera.strategy.log.StrategyLog;
import app.imageconfig.StrategyConfig;
import app.camera.strategy.imageconfig.store.FeatureSwitches;

/**
 * 简单的特性方案。
 */
public class SimpleStrategyAdapter extends CameraStrategy {
    /**
     * Stays null when initialize fails; it has no initializer, so the value set during the
     * superclass constructor survives.
     */
    public FeatureSwitches featureSwitches;

    public SimpleStrategyAdapter(CameraBuilder builder) {
        super(builder);
    }

    // volatile 只能保证多线程下的内存可见性，但是无法保证原子性
    public volatile static SimpleStrategyAdapter sharedInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads from both creating one. The
     * builder is read only on the first call; later calls ignore it.
     */
    public static SimpleStrategyAdapter getSharedInstance(CameraBuilder builder) {
        if (sharedInstance == null) {
            synchronized (SimpleStrategyAdapter.class) {
                if (sharedInstance == null) {
                    sharedInstance = new SimpleStrategyAdapter(builder);
                }
            }
        }
        return sharedInstance;
    }

    @Override
    public boolean initialize(StrategyConfig config) {
        // Being inactive is only logged; the store is still fetched.
        if (!isActive()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", "it's not active");
        }
        // Without a config or size value the store stays null and every getter falls back to its
        // default.
        if (config == null || config.getSizeValue() == null) {
            if (StrategyLog.isEnabled()) {
                StrategyLog.logInfo("MTCameraSimpleStrategyAdapter", "init failed!");
            }
            return false;
        }
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", "init");
        }
        featureSwitches = config.getSizeValue().getFeatureSwitches();
        return true;
    }

    @Override
    public boolean isEnabled() {
        if (featureSwitches == null) {
            return false;
        }
        Boolean enabled = featureSwitches.isEnabled();
        return enabled == null ? false : enabled;
    }

    @Override
    public Boolean getPreviewFlag() {
        if (featureSwitches == null) {
            return null;
        }
        return featureSwitches.getPreviewFlag();
    }

    @Override
    public Boolean getPictureFlag() {
        if (featureSwitches == null) {
            return null;
        }
        return featureSwitches.getPictureFlag();
    }

    @Override
    public Boolean getVideoFlag() {
        if (featureSwitches == null) {
            return null;
        }
        return featureSwitches.getVideoFlag();
    }

    @Override
    public Long getTimeout() {
        if (featureSwitches == null) {
            return null;
        }
        return featureSwitches.getTimeout();
    }

    @Override
    public boolean isInfoCollectionOpen() {
        if (featureSwitches == null) {
            return false;
        }
        Boolean debugRecordingOpened = featureSwitches.isInfoCollectionOpen();
        boolean infoCollectionOpen = debugRecordingOpened == null ? false : debugRecordingOpened;
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", " infoCollectionOpen:" + infoCollectionOpen);
        }
        return infoCollectionOpen;
    }

    @Override
    public boolean isBuglyLogOpen() {
        if (featureSwitches == null) {
            return false;
        }
        Boolean enabled = featureSwitches.isBuglyLogOpen();
        boolean isOpen = enabled == null ? false : enabled;
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", " isBuglyLogOpen:" + isOpen);
        }
        return isOpen;
    }

    @Override
    public boolean isCaptureExtOpened() {
        if (featureSwitches == null) {
            // Unlike the other switches, capture extension defaults to on when the store or its
            // answer is missing.
            return true;
        }
        Boolean enabled = featureSwitches.isCaptureExtOpened();
        boolean isOpen = enabled == null ? true : enabled;
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", " isCaptureExtOpened:" + isOpen);
        }
        return isOpen;
    }

    @Override
    public boolean isPauseLogOpen() {
        if (featureSwitches == null) {
            return false;
        }
        Boolean pauseLogOpen = featureSwitches.isPauseLogOpen();
        boolean isOpen = pauseLogOpen == null ? false : pauseLogOpen;
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraSimpleStrategyAdapter", " pauseLogOpen:" + isOpen);
        }
        return isOpen;
    }

    @Override
    public Boolean getAsyncEnabled() {
        // A missing store and a null answer both come back as null, here and in the three getters
        // below.
        return featureSwitches == null ? null : featureSwitches.getAsyncEnabled();
    }

    @Override
    public Boolean getFenceEnabled() {
        return featureSwitches == null ? null : featureSwitches.getFenceEnabled();
    }

    @Override
    public Long getMaxPendingCount() {
        return featureSwitches == null ? null : featureSwitches.getMaxPendingCount();
    }

    @Override
    public Boolean getHardwareEnabled() {
        return featureSwitches == null ? null : featureSwitches.getHardwareEnabled();
    }

    @Override
    public boolean isAnrExtendLogEnabled() {
        if (featureSwitches == null) {
            return false;
        }
        Boolean enabled = featureSwitches.isAnrExtendLogEnabled();
        return enabled == null ? false : enabled;
    }

    @Override
    public boolean getStrategyVersion() {
        // Defaults to true when there is no store or no answer.
        if (featureSwitches == null) {
            return true;
        }
        Boolean enabled = featureSwitches.getStrategyVersion();
        return enabled == null ? true : enabled;
    }
}
