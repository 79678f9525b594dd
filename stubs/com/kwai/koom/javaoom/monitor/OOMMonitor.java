// Stand-in for KOOM's Java OOM monitor (com.kwai.koom): without the forked heap dump and its
// analysis there is no report, so a check run finds nothing to hand to the report uploader.
package com.kwai.koom.javaoom.monitor;

import com.kwai.koom.base.Monitor;

public final class OOMMonitor extends Monitor<OOMMonitorConfig> {
    public static final OOMMonitor INSTANCE = new OOMMonitor();

    private OOMMonitor() {
    }

    /** One check of the thresholds; the stand-in has no dump to analyse. */
    public static void call() {
    }
}
