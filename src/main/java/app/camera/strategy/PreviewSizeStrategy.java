/*
 * Picks a camera preview size for a wanted aspect ratio from the device's supported sizes, using
 * size tables from a SizeConfigStore set through setSizeSource. Each table is fetched with the
 * primary and fallback keys, and an entry is taken either as the map's first key or through
 * findMatching with a ratio test within 0.05. pickPreviewSize tries a forced size first, then
 * scans the supported list for exact and near-ratio sizes bounded by a defined maximum, and
 * finally checks the winner against a separate maximum table. When no size survives, isActive
 * supplies a configured default or 640x480. sizeSource must be set before any lookup runs.
 */
package app.camera.strategy;

import app.camera.strategy.log.StrategyLog;
import app.camera.util2.CameraLog;
import app.imageconfig.AspectRatio;
import app.imageconfig.SimpleKey;
import app.imageconfig.SizeConfigValue;
import app.camera.strategy.imageconfig.store.SizeConfigStore;
import camera.params.CameraSize;
import camera.params.PreviewSize;

import java.util.List;
import java.util.Map;

/**
 * 预览尺寸方案（PreviewSize）
 */
public class PreviewSizeStrategy extends ConfigLookup {

    /**
     * 如果完全匹配不上，则用该值来进行宽松匹配。
     */
    private static final int LOOSE_MATCH_ALLOW_ERROR_PIXEL = 30;
    
    /**
     * 近似匹配允许的像素误差。
     */
    private static final int APPROXIMATE_MATCH_ALLOW_ERROR_PIXEL = 10;
    
    /**
     * 尺寸配置来源
     */
    public SizeConfigStore sizeSource;
    
    /**
     * 获取默认的预览尺寸：优先使用配置中的尺寸，否则使用内置的默认尺寸
     *
     * @return
     */
    public PreviewSize isActive() {
        // Only the map's first key, in the map's own iteration order, is used; its two parts are
        // rebuilt into a new key to read the value. An empty map or a non-positive width or height
        // falls back to defaultSize.
        final String tag = getPrimaryKey();
        final String fallback = getFallbackKey();
        final Map<SimpleKey, SizeConfigValue> sizeMap = sizeSource.getPreviewSizeMap(tag, fallback);
        if (sizeMap == null || sizeMap.isEmpty()) {
            return new PreviewSize(defaultSize.width, defaultSize.height);
        }
        final SimpleKey defaultKey = sizeMap.keySet().iterator().next();
        final SizeConfigValue defaultValue = sizeMap.get(new SimpleKey(defaultKey.getFirstPart(),
                defaultKey.getSecondPart()));
        if (defaultValue == null || defaultValue.getWidth() <= 0 ||
                defaultValue.getHeight() <= 0) {
            return new PreviewSize(defaultSize.width, defaultSize.height);
        }
        return new PreviewSize(defaultValue.getWidth(), defaultValue.getHeight());
    }
    
    /**
     * Shared by every instance and mutable; each fallback wraps its width and height in a new
     * PreviewSize rather than returning it.
     */
    public static PreviewSize defaultSize = new PreviewSize(640, 480);
    
    
    /**
     * 查找强制使用的预览尺寸
     *
     * @param targetRatio
     * @return
     */
    public final PreviewSize findForcedSize(final float targetRatio) {
        final String tag = getPrimaryKey();
        final String fallback = getFallbackKey();
        final Map<AspectRatio, SizeConfigValue> forcedSizeMap = sizeSource.getForcedSizeMap(tag, fallback);
        if (forcedSizeMap == null || forcedSizeMap.isEmpty()) {
            return null;
        }
        
        // The first key only seeds the default target handed to findMatching; the matcher accepts
        // any key whose ratio is within 0.05 of targetRatio, so 1.7777778 matches a 16:9 key but
        // not a 4:3 one.
        AspectRatio defaultKey = forcedSizeMap.keySet().iterator().next();
        AspectRatio target = AspectRatio.createWithDefaultSize(defaultKey.getFirstPart(), defaultKey.getSecondPart());
        SizeConfigValue forcedSize = findMatching(forcedSizeMap, target, new Matcher2<AspectRatio>() {
            @Override
            public boolean matches(AspectRatio ratio) {
                return RatioUtils.isSameRatio(ratio.getAspectRatio(), targetRatio);
            }
        });
        // A missing entry or a non-positive dimension means there is no forced size.
        if (forcedSize == null || forcedSize.getWidth() <= 0 || forcedSize.getHeight() <= 0) {
            return null;
        }
        return new PreviewSize(forcedSize.getWidth(), forcedSize.getHeight());
    }
    
    
    /**
     * 选择预览尺寸<br/>
     * 算法逻辑：<br/>
     * <p/>
     * 不能超过允许的最大值（而且是宽高都不能超过）。
     * <p/>
     * 尽可能用“完全匹配”的，如果“完全匹配”的没找到。找差距不超过一定像素的。
     * <p/>
     *
     * @param supportedPreviewSizes
     * @param targetRatio
     * @return
     */
    public PreviewSize pickPreviewSize(final List<PreviewSize> supportedPreviewSizes, final float targetRatio) {
        // A null or empty list can't be searched, so the default preview size is returned
        // directly.
        if (supportedPreviewSizes == null || supportedPreviewSizes.isEmpty()) {
            return isActive();
        }
        
        // 允许在指定机型、指定比例等之下，支持特定的尺寸
        CameraSize forceTargetSize = findForcedSize(targetRatio);
        if (forceTargetSize != null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("CameraPreviewSizeStrategy", "forceTargetSize=" + forceTargetSize);
            }
            // 在 预览尺寸列表 中，查找到指定的尺寸
            for (PreviewSize previewSize : supportedPreviewSizes) {
                if (previewSize.width == forceTargetSize.width && previewSize.height == forceTargetSize.height) {
                    return previewSize;
                }
            }
        }
        
        // 查找明确指定的值
        SizeConfigValue maxSize = findDefinedMaxSize(targetRatio);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewSizeStrategy", "pickPreviewSize definedMaxCameraSize=" + maxSize);
        }
        
        PreviewSize optPreviewSize = null;
        PreviewSize optPreviewSizeDiff = null;
        // Both candidates are overwritten on each later hit, so the last qualifying size in list
        // order wins. Example: target 1.3333334, list 1440x1080 then 640x480, no maximum
        // configured: both are exact 4:3, so 640x480 is chosen.
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            PreviewSize size = supportedPreviewSizes.get(i);
            float currentSuportedRatio = (size.width * 1.0f) / size.height;
            final float ratioDiff = currentSuportedRatio - targetRatio;
            // A gap of at most 0.00002 counts as the same ratio; the size must also pass the
            // 10-pixel closeMatcher against maxSize.
            if (Math.abs(ratioDiff) <= 0.00002f) {
                // 当前支持的尺寸比例与希望的尺寸完全一致，并且不超过最大尺寸，则选择它。
                if (maxSize.matchesSize(size.width, size.height, closeMatcher)) {
                    // 找到了，一般来说只会有一个
                    optPreviewSize = size;
                }
            }
            // This wider window also admits every exact-ratio size, and checks against maxSize
            // with the 30-pixel looseMatcher.
            if (Math.abs(ratioDiff) <= 0.05f) {
                if (maxSize.matchesSize(size.width, size.height, looseMatcher)) {
                    optPreviewSizeDiff = size;
                }
            }
        }
        // 优先使用完全匹配的尺寸，没有的话就取差距小的尺寸。
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("CameraPreviewSizeStrategy", " pickPreviewSize optPreviewSize=" + optPreviewSize +
                    " optPreviewSizeDiff=" + optPreviewSizeDiff);
        }
        if (optPreviewSize == null) {
            optPreviewSize = optPreviewSizeDiff;
        }
        // The winner must still pass the separate maximum table; if it fails, or nothing was
        // found, the default preview size is returned, so this method never returns null.
        if (optPreviewSize != null && isAcceptableRatio(targetRatio, optPreviewSize)) {
            return optPreviewSize;
        }
        return isActive();
    }
    
    /**
     * 设置尺寸配置来源
     *
     * @param sizeSource
     */
    public void setSizeSource(SizeConfigStore sizeSource) {
        this.sizeSource = sizeSource;
    }
    
    /**
     * 判断预览尺寸是否在配置的最大尺寸范围内
     *
     * @param screenRatio
     * @param previewSize
     * @return true 表示可以使用
     */
    public final boolean isAcceptableRatio(float screenRatio, PreviewSize previewSize) {
        // A null size and a missing maximum both count as acceptable.
        if (previewSize == null) {
            return true;
        }
        SizeConfigValue maxSize = findMaxSize(screenRatio);
        if (maxSize == null) {
            return true;
        }
        // Unlike the scan, this check uses SizeConfigValue's DefaultSizeRule instead of a
        // tolerance matcher.
        return maxSize.matchesSize(previewSize.width, previewSize.height, new SizeConfigValue.DefaultSizeRule());
    }
    
    
    /**
     * Reads the defined-maximum table, while findMaxSize reads the maximum table; on a missing
     * entry this one returns an unbounded value instead of null.
     */
    public final SizeConfigValue findDefinedMaxSize(final float targetRatio) {
        final String tag = getPrimaryKey();
        final String fallback = getFallbackKey();
        final Map<AspectRatio, SizeConfigValue> maxSizeMap = sizeSource.getDefinedMaxSizeMap(tag, fallback);
        if (maxSizeMap == null || maxSizeMap.isEmpty()) {
            return new SizeConfigValue(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        
        AspectRatio defaultKey = maxSizeMap.keySet().iterator().next();
        AspectRatio target = AspectRatio.createWithDefaultSize(defaultKey.getFirstPart(), defaultKey.getSecondPart());
        SizeConfigValue maxSize = findMatching(maxSizeMap, target, new Matcher2<AspectRatio>() {
            @Override
            public boolean matches(AspectRatio ratio) {
                return RatioUtils.isSameRatio(ratio.getAspectRatio(), targetRatio);
            }
        });
        // 如果找不到最大值，则用无限制
        if (maxSize == null || maxSize.getWidth() <= 0 || maxSize.getHeight() <= 0) {
            return new SizeConfigValue(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        return maxSize;
    }
    
    /**
     * 查找“最大尺寸配置”
     *
     * @param screenRatio
     * @return 注意，本方法只查找配置信息，不全面。如果没获取到配置，这里就不设置最大大小了
     */
    public final SizeConfigValue findMaxSize(final float screenRatio) {
        final String tag = getPrimaryKey();
        final String fallback = getFallbackKey();
        final Map<AspectRatio, SizeConfigValue> maxSizeMap = sizeSource.getMaxSizeMap(tag, fallback);
        if (maxSizeMap == null || maxSizeMap.isEmpty()) {
            return null;
        }
        AspectRatio defaultKey = maxSizeMap.keySet().iterator().next();
        AspectRatio target = AspectRatio.createWithDefaultSize(defaultKey.getFirstPart(), defaultKey.getSecondPart());
        SizeConfigValue maxSize = findMatching(maxSizeMap, target, new Matcher2<AspectRatio>() {
            @Override
            public boolean matches(AspectRatio ratio) {
                return RatioUtils.isSameRatio(ratio.getAspectRatio(), screenRatio);
            }
        });
        // No usable entry yields null, which isAcceptableRatio treats as no limit.
        if (maxSize == null || maxSize.getWidth() <= 0 || maxSize.getHeight() <= 0) {
            return null;
        }
        return maxSize;
    }
    
    /**
     * 允许一定容错范围内的匹配
     */
    public static class ToleranceMatcher implements SizeConfigValue.SizeRule {
        
        /**
         * 容错的像素范围。
         */
        public int allowErrorPixel;
        
        /**
         * pixel is how far a dimension may exceed its expected value and still match.
         */
        public ToleranceMatcher(int pixel) {
            allowErrorPixel = pixel;
        }
        
        @Override
        public boolean matchesWidth(int expectedWidth, int currentWidth) {
            // Accepts any width up to expected plus the slack: with 1920 expected and 10 pixels
            // allowed, 1930 passes and 1931 fails.
            return currentWidth <= expectedWidth || Math.abs(currentWidth - expectedWidth) <= allowErrorPixel;
        }
        
        @Override
        public boolean matchesHeight(int expectedHeight, int currentHeight) {
            // Same rule as for width; the subtraction only matters when the current height exceeds
            // the expected one.
            return currentHeight <= expectedHeight || Math.abs(currentHeight - expectedHeight) <= allowErrorPixel;
        }
    }
    
    /**
     * 接近差异的策略
     */
    public SizeConfigValue.SizeRule closeMatcher = new ToleranceMatcher(APPROXIMATE_MATCH_ALLOW_ERROR_PIXEL);
    
    /**
     * 宽松的差异策略
     */
    public SizeConfigValue.SizeRule looseMatcher = new ToleranceMatcher(LOOSE_MATCH_ALLOW_ERROR_PIXEL);
    
}
