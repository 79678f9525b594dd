// Stand-in for KOOM's Java OOM monitor configuration (com.kwai.koom): the thresholds and hooks the
// app sets, kept as given.
package com.kwai.koom.javaoom.monitor;

import com.kwai.koom.base.MonitorConfig;

public class OOMMonitorConfig extends MonitorConfig<OOMMonitor> {
    public int threadThreshold = 450;
    public int fdThreshold = 1000;
    public float heapThreshold = 0.8f;
    public int vssSizeThreshold = 3_650_000;
    public int maxOverThresholdCount = 3;
    public int analysisMaxTimesPerVersion = 5;
    public int analysisPeriodPerVersion = 15 * 24 * 60 * 60 * 1000;
    public long loopInterval = 15_000L;
    public boolean enableHprofDumpAnalysis = true;
    public OOMHprofUploader hprofUploader;
    public OOMReportUploader reportUploader;

    public static class Builder {
        private final OOMMonitorConfig config = new OOMMonitorConfig();

        public Builder setThreadThreshold(int value) { config.threadThreshold = value; return this; }
        public Builder setFdThreshold(int value) { config.fdThreshold = value; return this; }
        public Builder setHeapThreshold(float value) { config.heapThreshold = value; return this; }
        public Builder setVssSizeThreshold(int value) { config.vssSizeThreshold = value; return this; }
        public Builder setMaxOverThresholdCount(int value) { config.maxOverThresholdCount = value; return this; }
        public Builder setAnalysisMaxTimesPerVersion(int value) { config.analysisMaxTimesPerVersion = value; return this; }
        public Builder setAnalysisPeriodPerVersion(int value) { config.analysisPeriodPerVersion = value; return this; }
        public Builder setLoopInterval(long value) { config.loopInterval = value; return this; }
        public Builder setEnableHprofDumpAnalysis(boolean value) { config.enableHprofDumpAnalysis = value; return this; }
        public Builder setHprofUploader(OOMHprofUploader value) { config.hprofUploader = value; return this; }
        public Builder setReportUploader(OOMReportUploader value) { config.reportUploader = value; return this; }

        /**
         * Hands back the builder's one config object, so a setter called after build also changes
         * the config already built; KOOM builds a new config each time.
         */
        public OOMMonitorConfig build() {
            return config;
        }
    }
}
