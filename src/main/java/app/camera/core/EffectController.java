/*
 * Builds the statistics manager that CameraController adds as a node and pauses or resumes
 * together with screen rendering; reports go through the shared ApmEventReporter instance, and the
 * effect_id extra starts as an empty string.
 */
package app.camera.core;

import app.camera.listener2.CameraBase;
import camera.statistics.CameraStatisticsManager;

import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;

/**
 * 效果控制器
 */
public class EffectController extends CameraBase {

    public CameraStatisticsManager effectCamera;

    /**
     * Statistics are always enabled. flag is passed through as the statistics type.
     */
    public EffectController(int flag) {
        CameraStatisticsManager.Builder builder = new CameraStatisticsManager.Builder();
        builder.setStatsEnabled(true);
        builder.setApmReporter(ApmEventReporter.getInstance());
        this.effectCamera = builder.build();
        this.effectCamera.putExtraInfo("effect_id", "");
        this.effectCamera.setStatisticsType(flag);
    }

    public CameraStatisticsManager getEffectCamera() {
        return effectCamera;
    }

}
