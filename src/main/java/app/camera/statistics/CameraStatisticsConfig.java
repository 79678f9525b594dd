/*
 * A tag source labelled "CameraStatisticsInitConfig" that carries an APM event-reporter controller
 * and an AbsBaseStatistics instance for camera statistics setup. The reporter has a getter and a
 * setter; the camera field has a getter.
 */
package app.camera.statistics;

import camera.init.TagSource;

import camera.statistics.AbsBaseStatistics;

import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;

public class CameraStatisticsConfig extends TagSource {
    public ApmEventReporter.DirectController eventReporter;
    public AbsBaseStatistics camera;

    @Override
    public String getLabel() {
        return "CameraStatisticsInitConfig";
    }

    public ApmEventReporter.DirectController getEventReporter() {
        return eventReporter;
    }

    public AbsBaseStatistics getCamera() {
        return camera;
    }

    public void setEventReporter(ApmEventReporter.DirectController eventReporter) {
        this.eventReporter = eventReporter;
    }
}
