// Stand-in for KOOM's native leak monitor configuration (com.kwai.koom), kept as given.
package com.kwai.koom.nativeoom.leakmonitor;

import com.kwai.koom.base.MonitorConfig;

public class LeakMonitorConfig extends MonitorConfig<LeakMonitor> {
    public long loopInterval = 300_000L;
    public int monitorThreshold = 16;
    public int nativeHeapAllocatedThreshold;
    public boolean enableLocalSymbolic;
    public String[] ignoredSoList = new String[0];
    public LeakListener leakListener;

    public static class Builder {
        private final LeakMonitorConfig config = new LeakMonitorConfig();

        public Builder setLoopInterval(long value) { config.loopInterval = value; return this; }
        public Builder setMonitorThreshold(int value) { config.monitorThreshold = value; return this; }
        public Builder setNativeHeapAllocatedThreshold(int value) { config.nativeHeapAllocatedThreshold = value; return this; }
        public Builder setEnableLocalSymbolic(boolean value) { config.enableLocalSymbolic = value; return this; }
        public Builder setIgnoredSoList(String[] value) { config.ignoredSoList = value; return this; }
        public Builder setLeakListener(LeakListener value) { config.leakListener = value; return this; }

        /**
         * Returns the builder's single config, so later setters still change it after build; KOOM
         * builds a new config each time.
         */
        public LeakMonitorConfig build() {
            return config;
        }
    }
}
