// Stand-in for KOOM's native leak monitor (com.kwai.koom, not served by Maven Central): without its
// native allocation hooks there is nothing to count, so the allocation index stays 0.
package com.kwai.koom.nativeoom.leakmonitor;

public final class LeakMonitor extends com.kwai.koom.base.Monitor<LeakMonitorConfig> {

    public static final LeakMonitor INSTANCE = new LeakMonitor();

    /** The native allocator's running index; the tags mark ranges of it. */
    public static volatile long allocationIndex;

    private LeakMonitor() {
    }

    /** Would install the native hooks; the stand-in has none. */
    public static void start() {
    }
}
