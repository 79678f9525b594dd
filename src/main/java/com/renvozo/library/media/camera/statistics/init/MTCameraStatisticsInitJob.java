/*
 * Startup job that wires up camera statistics. On a background thread it loads the reporter's
 * remote config and installs a statistics delegate from the tag source when that source is a
 * CameraStatisticsConfig. It then enables the reporter and gives it a new UUID scene name. On the
 * UI thread it enables AppState and initialises the reporter with the config's event reporter.
 * hasBackgroundJob returns true for every process name, which is what requests the background
 * step.
 */
package com.renvozo.library.media.camera.statistics.init;

import android.app.Application;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;

import camera.init.InitJob;
import camera.init.TagSource;
import app.state.AppState;
import app.camera.util2.CameraLog;
import camera.statistics.AbsBaseStatistics;
import camera.statistics.StatisticsProvider;
import app.camera.statistics.CameraStatisticsConfig;

public class MTCameraStatisticsInitJob extends InitJob {
    private static final String TAG = "MTCameraStatisticsInitJob";

    public MTCameraStatisticsInitJob() {
        super("MTCameraStatisticsInitJob");
    }

    @Override
    public boolean doOnBackgroundThread(
            String processName, Application application, TagSource tagSource) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[ApmApplicationNPE]MTCameraStatisticsInitJobInit,application:"+application);
        }
        ApmEventReporter.loadRemoteConfig(application);
        // Stays null when the tag source is not a CameraStatisticsConfig or supplies no camera
        // statistics; setStatisticsDelegate is then not called.
        AbsBaseStatistics statistics = null;
        if (tagSource instanceof CameraStatisticsConfig) {
            statistics = ((CameraStatisticsConfig) tagSource).getCamera();
        }
        if (statistics != null) {
            ApmEventReporter.getInstance().setStatisticsDelegate(statistics);
        }
        ApmEventReporter.getInstance().setEnabled(true);
        ApmEventReporter.setSceneName(ApmEventReporter.generateUuid());
        StatisticsProvider.getStatistics(application);
        return true;
    }

    @Override
    public boolean doOnUIThread(String processName, @NonNull Application application, TagSource tagSource) {
        AppState.getInstance().setEnabled(true);

        // Passes null as the event reporter when the tag source is not a CameraStatisticsConfig.
        ApmEventReporter.init(application,
                tagSource instanceof CameraStatisticsConfig ? ((CameraStatisticsConfig) tagSource).getEventReporter() : null);
        return true;
    }

    @Override
    public boolean hasBackgroundJob(String processName) {
        return true;
    }

    @Override
    public String getConfigName() {
        return "CameraStatisticsInitConfig";
    }

}
