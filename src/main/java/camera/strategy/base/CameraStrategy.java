package camera.strategy.base;

/**
 * 表示 Camera 的策略
 */
public abstract class CameraStrategy extends StrategyLayer {
    public static CameraBuilder instance;

    static {
        // Built once at class initialization, so the default config is read from the camera strategy a
        // single time.
        instance = (CameraBuilder) new CameraBuilder()
                .setConfig(app.camera.strategy.CameraStrategy.getInstance().getDefaultConfig())
                .setEnabled(true);
    }

    public CameraStrategy(CameraBuilder builder) {
        super(builder);
    }

    public static CameraStrategy getInstance() {
        // The builder matters only on the first call. Later calls return the existing instance.
        return SimpleStrategyAdapter.getSharedInstance(instance);
    }

    public abstract boolean isEnabled();

    public abstract Boolean getPreviewFlag();

    public abstract Boolean getPictureFlag();

    public abstract Boolean getVideoFlag();

    public abstract Long getTimeout();

    /**
     * 打点是否打开。
     */
    public abstract boolean isInfoCollectionOpen();

    /**
     * Bugly 的日志是否打开。
     */
    public abstract boolean isBuglyLogOpen();

    /**
     * 拍照扩展是否打开
     */
    public abstract boolean isCaptureExtOpened();

    /**
     * 暂停日志是否打开，默认关闭。
     */
    public abstract boolean isPauseLogOpen();

    /**
     * Video encoder settings; null leaves the recorder's own setting.
     */
    public abstract Boolean getAsyncEnabled();

    public abstract Boolean getFenceEnabled();

    public abstract Long getMaxPendingCount();

    public abstract Boolean getHardwareEnabled();

    /**
     * ANR 扩展日志是否打开，默认关闭。
     */
    public abstract boolean isAnrExtendLogEnabled();

    /**
     * Whether the capture statistics keep their extra camera data (camera id, camera2 flag,
     * preview sizes, extra params); on unless the configuration turns it off.
     */
    public abstract boolean getStrategyVersion();

    public static class CameraBuilder extends Builder<CameraBuilder> {
    }
}
