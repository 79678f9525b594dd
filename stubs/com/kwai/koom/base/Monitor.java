// Stand-in for KOOM's monitor base (com.kwai.koom): a monitor is initialized once MonitorManager
// hands it the common and its own configuration.
package com.kwai.koom.base;

public abstract class Monitor<C> {
    private CommonConfig commonConfig;
    private C monitorConfig;
    private boolean initialized;

    public void init(CommonConfig commonConfig, C monitorConfig) {
        this.commonConfig = commonConfig;
        this.monitorConfig = monitorConfig;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public C getMonitorConfig() {
        return monitorConfig;
    }
}
