package app.camera.dispatch.nodes.observer;

import androidx.annotation.NonNull;

import app.camera.diagnostics.api.StatisticsFacade;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * A camera feature that hears when the camera's statistics are set up.
 */
public interface StatisticsListener extends CameraFeature {

    void onStatisticsInit(@NonNull StatisticsFacade facade, String type, String name);
}
