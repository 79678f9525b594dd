/*
 * Mutable tuning values; LooperMonitor.start copies them into its thresholds.
 */
package app.crash.impl

class CrashConfig {
    var maxRecords: Int = 3
    var maxStacks: Int = 100

    var dumpMode: Int = 0
    var sampleIntervalMs: Int = 30
    var maxCostMs: Int = 2000
    var wallThresholdMs: Int = 40
}
