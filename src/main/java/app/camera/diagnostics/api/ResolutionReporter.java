package app.camera.diagnostics.api;

import camera.params.AspectRatioOption;

/**
 * Adds aspect ratio change reporting to the base timing and enable queries.
 */
public interface ResolutionReporter extends BaseStatisticsReporter {
    void reportResolutionChange(AspectRatioOption oldRatio, AspectRatioOption newRatio);

    /**
     * Ends the ratio switch event and reports it; false when nothing was recorded.
     */
    boolean finish();
}
