/*
 * Picks camera sizes from a configured SizeScheme. pickPictureSize scans the supported sizes for
 * exact and close ratio matches and prefers the configured best size. pickPreviewSize returns the
 * configured PictureRatioValue for an aspect-ratio option. setSizeConfig must run before
 * pickPreviewSize, which dereferences the scheme; findBestSizeByRatio returns null without it.
 */
package app.camera.strategy;

import app.camera.strategy.log.StrategyLog;
import app.imageconfig.AspectRatio;
import app.imageconfig.PictureRatioValue;
import app.imageconfig.SizeConfigValue;
import app.imageconfig.size.SizeScheme;

import camera.params.AspectRatioOption;
import camera.params.PictureSize;

import java.util.List;
import java.util.Map;

public class PictureSizeStrategy extends ConfigLookup {

    public SizeScheme sizeConfig;

    public PictureSize pickPictureSize(List<PictureSize> supportedPictureSizes, final float targetRatio) {
        PictureSize optPictureSize = null;
        if (supportedPictureSizes == null) {
            return null;
        }

        final SizeConfigValue bestSize = findBestSizeByRatio(targetRatio);
        PictureSize optPictureSizeDiff = null;

        // An exact match (within 0.00002) that fits the configured best size ends the scan.
        // Without such a fit, the last exact match is kept. Any size within 0.05, exact ones
        // included, becomes the close candidate.
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            PictureSize size = supportedPictureSizes.get(i);
            // The float cast avoids integer division. A zero height gives Infinity or NaN, which
            // fails both checks.
            final float diff = ((float) size.width / size.height) - targetRatio;
            if (Math.abs(diff) < 0.00002f) {
                if (bestSize != null && bestSize.matchesSize(size.width, size.height, new SizeConfigValue.DefaultSizeRule())) {
                    optPictureSize = size;
                    break;
                } else {
                    optPictureSize = size;
                }
            }

            if (Math.abs(diff) < 0.05f) {
                optPictureSizeDiff = size;
            }
        }

        if (StrategyLog.isEnabled()) {
            StrategyLog.logDebug("CameraPictureSizeStrategy", " pickPictureSize optPictureSize = " + optPictureSize +
                    " optPictureSizeDiff=" + optPictureSizeDiff);
        }

        if (optPictureSize != null) {
            // Example: for target 16:9, an exact 1920x1080 and a close 2800x1600 (1.75,
            // diff≈0.028) give 2800x1600, because it is larger in both dimensions.
            if (optPictureSizeDiff != null &&
                    optPictureSizeDiff.width > optPictureSize.width &&
                    optPictureSizeDiff.height > optPictureSize.height) {
                return optPictureSizeDiff;
            }
            return optPictureSize;
        } else {
            // When no size is within 0.05, this is null.
            return optPictureSizeDiff;
        }
    }

    public PictureRatioValue pickPreviewSize(AspectRatioOption ratioOption) {
        final float ratio = ratioOption.getAspectRatio();
        final String secondKey = getPrimaryKey();
        final String firstKey = getFallbackKey();
        // The scheme is looked up with the primary key first and the fallback key second.
        Map<AspectRatio, PictureRatioValue> ratioValueMap = sizeConfig.getPictureRatioMap(secondKey, firstKey);
        if (ratioValueMap != null && !ratioValueMap.isEmpty()) {
            AspectRatio firstKeyRatio = ratioValueMap.keySet().iterator().next();
            AspectRatio fallbackRatio = AspectRatio.createWithDefaultSize(
                    firstKeyRatio.getFirstPart(), firstKeyRatio.getSecondPart());
            PictureRatioValue pictureRatioValue = findMatching(ratioValueMap, fallbackRatio, new Matcher2<AspectRatio>() {
                @Override
                public boolean matches(AspectRatio aspectRatio) {
                    return RatioUtils.isSameRatio(aspectRatio.getAspectRatio(), ratio);
                }
            });
            // Entries without a positive width and height count as no configuration, and null is
            // returned.
            if (pictureRatioValue != null &&
                    pictureRatioValue.getWidth() > 0 &&
                    pictureRatioValue.getHeight() > 0) {
                return pictureRatioValue;
            }
        }
        return null;
    }

    public final SizeConfigValue findBestSizeByRatio(final float targetRatio) {
        SizeScheme sizeConfig = this.sizeConfig;
        if (sizeConfig == null) {
            return null;
        }
        String primaryKey = getPrimaryKey();
        String fallbackKey = getFallbackKey();
        Map<AspectRatio, SizeConfigValue> photoSizeScheme = sizeConfig.getPictureSizeMap(primaryKey, fallbackKey);
        SizeConfigValue value = findFirstMatch(photoSizeScheme, new Matcher2<AspectRatio>() {
            @Override
            public boolean matches(AspectRatio aspectRatio) {
                return RatioUtils.isSameRatio(aspectRatio.getAspectRatio(), targetRatio);
            }
        });
        // A matched entry with a zero or negative dimension is treated as absent.
        if (value != null && value.getWidth() > 0 && value.getHeight() > 0) {
            return value;
        }
        return null;
    }

    public void setSizeConfig(SizeScheme products) {
        this.sizeConfig = products;
    }
}
