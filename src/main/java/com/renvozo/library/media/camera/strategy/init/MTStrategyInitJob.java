/*
 * Startup job whose background step just calls CameraStrategy.getInstance() and discards the
 * result, so obtaining that instance happens off the UI thread; it is registered under the config
 * name StrategyInitConfig.
 */
package com.renvozo.library.media.camera.strategy.init;

import android.app.Application;

import camera.init.InitJob;
import camera.init.TagSource;
import app.camera.strategy.CameraStrategy;

public class MTStrategyInitJob extends InitJob {
    private static final String TAG = "MTStrategyInitJob";

    public MTStrategyInitJob() {
        super("MTStrategyInitJob");
    }

    @Override
    public boolean doOnBackgroundThread(
            String processName, Application application, TagSource tagSource) {
        CameraStrategy.getInstance();
        return true;
    }

    @Override
    public boolean hasBackgroundJob(String processName) {
        return true;
    }

    @Override
    public String getConfigName() {
        return "StrategyInitConfig";
    }
}
