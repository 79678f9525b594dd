/*
 * An abstract camera strategy layer whose Builder always produces a CoreStrategyAdapter.
 * Subclasses report support and legacy mode. One method maps a CameraConfig to a PictureSize; the
 * other maps a CameraConfig and an optional PictureSize to a PreviewSize.
 */
package app.camera.strategy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.params.CameraConfig;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import camera.strategy.base.AbstractStrategy;
import camera.strategy.base.StrategyLayer;

abstract public class StrategyBase extends StrategyLayer {

    public static class Builder extends AbstractStrategy.Builder<Builder> {
        public StrategyBase build() {
            return new CoreStrategyAdapter(this);
        }
    }

    public StrategyBase(AbstractStrategy.Builder builder) {
        super(builder);
    }

    abstract public Boolean isSupported();

    public abstract boolean isLegacyMode();

    abstract public PictureSize getPreviewConfig(@NonNull CameraConfig config);

    abstract public PreviewSize getPictureConfig(@NonNull CameraConfig config, @Nullable PictureSize pictureSize);
}
