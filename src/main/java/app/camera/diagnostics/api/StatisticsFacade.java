/*
 * Entry point for camera statistics: hands out the resolution, event, EGL, extended and base
 * reporters, accepts session, tracking and camera-info objects, and offers a typed component
 * lookup plus two span timers.
 */
package app.camera.diagnostics.api;

import camera.params.ParameterSelection;

public interface StatisticsFacade {
    ResolutionReporter getResolutionReporter();

    EventReporter getEventReporter();

    EglReporter getEglReporter();

    ExtendedStatisticsReporter getExtendedReporter();

    BaseStatisticsReporter getBaseReporter();

    void setSessionObject(Object session);

    void setTrackingObject(Object session);

    void setCameraInfo(ParameterSelection cameraInfo);

    /**
     * In the no-op facade this is the same object that getBaseReporter returns.
     */
    BaseStatisticsReporter getFallbackBaseReporter();

    ParameterSelection getCameraInfo();

    <T> T get(Class<T> compClass);

    /** Start/stop spans of the render engine's lifecycle steps, by name. */
    SpanTimer getTimer();

    SpanTimer getRenderTimer();

    interface SpanTimer {
        void start(String name);

        void stop(String name);
    }
}
