/*
 * Chooses picture and preview sizes for a camera from per-device configuration held in the
 * strategy config. initialize pulls the camera info and feature stores out of the config's size
 * value. It creates a picture-size and a preview-size strategy, gives them their size stores and
 * registers both as listeners; the sizing methods rely on these fields. getPreviewConfig works out
 * a target aspect ratio and picks a picture size, and getPictureConfig picks a preview size whose
 * ratio follows a chosen picture size. isSupported and isLegacyMode read camera-mode switches from
 * the same stores, keyed by camera id and strategy tag.
 */
package app.camera.strategy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.AspectRatioGroup;

import app.camera.strategy.log.StrategyLog;
import app.camera.util2.CameraLog;
import app.imageconfig.PictureRatioValue;
import app.imageconfig.StrategyConfig;
import app.camera.strategy.imageconfig.store.CameraInfoStore;
import app.camera.strategy.imageconfig.store.FeatureSwitchStore;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * Core 中心策略<br/>
 *
 */
public class CoreStrategyAdapter extends StrategyBase {
    public CameraInfoStore cameraInfo;
    public FeatureSwitchStore cameraFeatures;
    /**
     * Despite its name this holds the picture-size strategy: it both proposes a ratio for an
     * aspect option and picks the final picture size.
     */
    public PictureSizeStrategy previewStrategy;
    public PreviewSizeStrategy previewSizeStrategy;
    
    public CoreStrategyAdapter(StrategyBase.Builder builder) {
        super(builder);
    }
    
    /**
     * @param config
     * @return
     */
    @Override
    public boolean initialize(StrategyConfig config) {
        // An inactive strategy is only logged here; initialization still goes on.
        if (!isActive()) {
            StrategyLog.logVerbose("MTCameraCoreStrategyAdapter", "it's not active");
        }
        if (config == null || config.getSizeValue() == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTCameraCoreStrategyAdapter", "init failed!");
            }
            return false;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraCoreStrategyAdapter", "init");
        }
        // prepare is called on the size value before any of its stores is read.
        config.getSizeValue().prepare();
        cameraInfo = config.getSizeValue().getCameraInfo();
        cameraFeatures = config.getSizeValue().getCameraFeatures();
        previewStrategy = new PictureSizeStrategy();
        previewSizeStrategy = new PreviewSizeStrategy();
        
        // 应用本策略
        applyCameraSettings();
        
        // Both helpers already have their size stores when they are registered, because
        // applyCameraSettings ran just before.
        addListener(previewStrategy);
        addListener(previewSizeStrategy);
        return true;
    }
    
    /**
     * @return 是否开启 Camera2
     */
    @Override
    public Boolean isSupported() {
        // The answer has three states: null while no camera info has been stored, otherwise
        // whatever the store reports, which may itself be null.
        if (cameraInfo == null) {
            return null;
        }
        final String fallback = getFallbackKey();
        final String tag = getStrategyTag();
        final Boolean isOpenCamera2 = cameraInfo.isOpenCamera2(fallback, tag);
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraCoreStrategyAdapter", " isOpenCamera2:" + isOpenCamera2);
        }
        return isOpenCamera2;
    }
    
    @Override
    public boolean isLegacyMode() {
        if (cameraFeatures == null) {
            return false;
        }
        final String fallback = getFallbackKey();
        final String tag = getStrategyTag();
        // The store is asked with the camera id as fallback key and the strategy tag; a null
        // answer counts as false.
        final Boolean isCamera1 = cameraFeatures.isLegacyModeEnabled(fallback, tag);
        return isCamera1 == null ? false : isCamera1;
    }
    
    /**
     * 选择拍照尺寸
     *
     * @param cameraConfig
     * @return
     */
    @Override
    public PictureSize getPreviewConfig(@NonNull CameraConfig cameraConfig) {
        final AspectRatioOption aspectRatioOption = cameraConfig.getAspectRatio();
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraCoreStrategyAdapter", "pickPictureSize:" + aspectRatioOption);
        }
        
        // 1.7777778 is 16:9 and 1.3333334 is 4:3. For AspectRatioGroup.fullScreen the 16:9 ratio and the
        // flag are fixed. Other options ask previewStrategy and keep 4:3 when it gives no positive
        // ratio.
        float targetRadio = aspectRatioOption == AspectRatioGroup.fullScreen ? 1.7777778f : 1.3333334f;
        // The flag marks a ratio that must be checked against the real preview sizes; full screen
        // always sets it.
        boolean isFlagValue = aspectRatioOption == AspectRatioGroup.fullScreen;
        
        if (!isFlagValue) {
            PictureRatioValue ratioValue = previewStrategy.pickPreviewSize(aspectRatioOption);
            if (ratioValue != null && ratioValue.getAspectRatio() > 0) {
                targetRadio = ratioValue.getAspectRatio();
                isFlagValue = ratioValue.getFlag();
            }
        }
        
        // 全面屏需要做进一步校验
        if (isFlagValue) {
            // Example: target 1.7777778 with a chosen preview of 1440x1080 gives 1.3333334, a gap
            // of 0.444 above 0.05, so the target drops to 4:3; a 1920x1080 preview gives 1.7777778
            // and keeps it. A null result keeps the target unchanged.
            CameraSize cameraSize = previewSizeStrategy.pickPreviewSize(cameraConfig.getSupportedPreviewSizes(),
                    targetRadio);
            if (cameraSize != null) {
                float previewRatio = cameraSize.width * 1.0f / cameraSize.height;
                // 与预览比例相差过大时，回退到 4:3
                if (Math.abs(targetRadio - previewRatio) > 0.05f) {
                    targetRadio = 1.3333334f;
                }
            }
        }
        
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraCoreStrategyAdapter", "pickPictureSize targetRadio:" + targetRadio);
        }
        // The picture size is chosen from the supported picture sizes at the final ratio; when
        // nothing fits, a new PictureSize with DEFAULT's width and height is returned, so the
        // result is never null.
        PictureSize pictureSize = previewStrategy.pickPictureSize
                (cameraConfig.getSupportedPictureSizes(), targetRadio);
        if (pictureSize == null) {
            CameraSize defaultSize = PictureSize.DEFAULT;
            pictureSize = new PictureSize(defaultSize.width, defaultSize.height);
        }
        return pictureSize;
    }
    
    /**
     * 选择预览尺寸
     *
     * @param cameraConfig
     * @param previewSize
     * @return
     */
    @Override
    public PreviewSize getPictureConfig(@NonNull CameraConfig cameraConfig, @Nullable PictureSize previewSize) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraCoreStrategyAdapter", "pickPreviewSize");
        }
        // Without a picture size there is no ratio to follow, so the configured default preview
        // size, or 640x480, is returned.
        if (previewSize == null) {
            PreviewSize previewConfig = previewSizeStrategy.isActive();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraCoreStrategyAdapter", "pickPreviewSize not found:" + previewConfig);
            }
            return previewConfig;
        }
        // The preview follows the picture's ratio: a 4000x3000 picture gives 1.3333334, so a 4:3
        // preview is searched for.
        PreviewSize previewConfig = previewSizeStrategy.pickPreviewSize(cameraConfig.getSupportedPreviewSizes(),
                previewSize.width * 1.0f / previewSize.height);
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTCameraCoreStrategyAdapter", " pickPreviewSize picture:" + previewSize + " preview:" + previewConfig);
        }
        return previewConfig;
    }
    
    public final void applyCameraSettings() {
        // Without feature stores neither helper receives a size source, so both keep whatever
        // source they had before.
        if (cameraFeatures == null) {
            return;
        }
        previewSizeStrategy.setSizeSource(cameraFeatures.getPreviewSizeStore());
        previewStrategy.setSizeConfig(cameraFeatures.getPictureSizeStore());
    }
    
    
}
