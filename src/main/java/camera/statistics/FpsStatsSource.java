/*
 * Supplies the per-key timing samples that AbsBaseStatistics.reportFpsStatistics checks with
 * isEnabled, reads with getAnalysisEntities and then clears with resetAnalysis.
 */
package camera.statistics;

import androidx.annotation.MainThread;

import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import java.util.Map;

public interface FpsStatsSource {

    @MainThread
    Map<String, FpsSampler.AnalysisEntity> getAnalysisEntities();

    @MainThread
    void resetAnalysis();

    boolean isStarted();

    boolean isEnabled();

    void setPaused(boolean paused);

    void onRenderStart();
}
