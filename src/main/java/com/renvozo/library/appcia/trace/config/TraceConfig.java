/*
 * Holds the tracing and slow-method settings as mutable static fields that other code reads
 * directly. Each field has a default. updateConfig overwrites only the fields whose arguments are
 * non-null, then calls logConfig to print the resulting slow-method settings when the shared
 * LogSwitch is on. The thread whitelist is the one setting that is merged rather than replaced.
 */
package com.renvozo.library.appcia.trace.config;

import sdk.base.library.apm.log.ApmLogger;
import sdk.base.library.apm.util.LogSwitch;
import sdk.base.library.apm.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @描述: Trace配置类
 */
public class TraceConfig {

    /**
     * Default 5; logConfig does not print this field, so changes to it show up in no log line.
     */
    public static int slowMethodIntervalMs = 5;

    /**
     * 慢方法采样率，默认100
     */
    public static int slowMethodSampleRate = 100;

    /**
     * 慢方法阀值
     */
    public static int slowMethodThreshold = 5;

    public static int maxSampleCount = 2;


    public static int maxStackDepth = 8;

    public static int maxMethodCount = 20;

    public static boolean traceEnabled = true;

    /**
     * Defaults to -1; this is the only long setting, which is why updateConfig takes a Long for
     * it.
     */
    public static long sessionTimeoutMs = -1;

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, that is, five minutes.
     */
    public static int uploadIntervalMs = 5 * 60 * 1000;

    public static int uploadBatchSize = 5;

    public static boolean debugEnabled;

    /**
     * 线程白名单
     */
    public static Set<String> threadWhiteList = new HashSet<String>(8) {{
        // The double-brace initializer seeds the set with three names; updateConfig only adds to
        // it, so these defaults can never be removed through that method.
        add("meitu");
        add("mt");
        add("main");
    }};

    /**
     * 慢方法是否上报所有线程
     */
    public static boolean slowMethodUploadAllThread = true;

    /**
     * 慢方法线程采样开关
     */
    public static boolean slowMethodThreadSamplingSw = false;

    public static boolean uploadEnabled = true;

    /**
     * 慢方法线程堆栈开关
     */
    public static boolean slowMethodThreadStackSw = false;

    public static boolean logEnabled = false;

    /**
     * 输出当前使用的配置
     */
    public static void logConfig() {
        // Only the six slow-method fields are printed; the other settings never appear in this log
        // line.
        if (LogSwitch.instance.isEnabled()) {
            ApmLogger.log("TraceConfig",
                    "slow_method_thread_sampling_sw: %b,"
                            + "slow_method_upload_all_thread: %b, "
                            + "slow_method_thread_whiteList: %s,"
                            + "slow_method_sample_rate: %d, "
                            + "slow_method_threshold: %d, "
                            + "slow_method_thread_stack_sw: %b",
                    slowMethodThreadSamplingSw,
                    slowMethodUploadAllThread,
                    StringUtil.arrayToString(threadWhiteList.toArray()),
                    slowMethodSampleRate,
                    slowMethodThreshold,
                    slowMethodThreadStackSw
            );
        }
    }

    /**
     * 更新配置参数，只更新非null的参数
     */
    public static void updateConfig(
            Integer slowMethodIntervalMs,
            Integer slowMethodSampleRate,
            Integer slowMethodThresholdMs,
            Integer maxSampleCount,
            Integer maxStackDepth,
            Integer maxMethodCount,
            Boolean traceEnabled,
            Long sessionTimeoutMs,
            Integer uploadIntervalMs,
            Integer uploadBatchSize,
            List<String> threadWhiteList,
            Boolean slowMethodUploadAllThread,
            Boolean uploadEnabled,
            Boolean slowMethodThreadSamplingSw,
            Boolean slowMethodThreadStackSw,
            Boolean logEnabled,
            Boolean debugEnabled
    ) {
        // Null means "keep the current value". For example, passing 10 here and null everywhere
        // else changes only slowMethodIntervalMs and leaves the other sixteen settings untouched.
        if (slowMethodIntervalMs != null) {
            TraceConfig.slowMethodIntervalMs = slowMethodIntervalMs;
        }
        if (slowMethodSampleRate != null) {
            TraceConfig.slowMethodSampleRate = slowMethodSampleRate;
        }
        // The parameter is named with an Ms suffix but is written into slowMethodThreshold.
        if (slowMethodThresholdMs != null) {
            TraceConfig.slowMethodThreshold = slowMethodThresholdMs;
        }
        if (maxSampleCount != null) {
            TraceConfig.maxSampleCount = maxSampleCount;
        }
        if (maxStackDepth != null) {
            TraceConfig.maxStackDepth = maxStackDepth;
        }
        if (maxMethodCount != null) {
            TraceConfig.maxMethodCount = maxMethodCount;
        }
        if (traceEnabled != null) {
            TraceConfig.traceEnabled = traceEnabled;
        }
        if (sessionTimeoutMs != null) {
            TraceConfig.sessionTimeoutMs = sessionTimeoutMs;
        }
        if (uploadIntervalMs != null) {
            TraceConfig.uploadIntervalMs = uploadIntervalMs;
        }
        if (uploadBatchSize != null) {
            TraceConfig.uploadBatchSize = uploadBatchSize;
        }
        // Merges instead of replacing. Passing ["worker"] gives {meitu, mt, main, worker}; an
        // empty list changes nothing, and the HashSet drops duplicates.
        if (threadWhiteList != null) {
            TraceConfig.threadWhiteList.addAll(threadWhiteList);
        }
        if (slowMethodUploadAllThread != null) {
            TraceConfig.slowMethodUploadAllThread = slowMethodUploadAllThread;
        }
        if (uploadEnabled != null) {
            TraceConfig.uploadEnabled = uploadEnabled;
        }
        if (slowMethodThreadSamplingSw != null) {
            TraceConfig.slowMethodThreadSamplingSw = slowMethodThreadSamplingSw;
        }
        if (slowMethodThreadStackSw != null) {
            TraceConfig.slowMethodThreadStackSw = slowMethodThreadStackSw;
        }
        if (logEnabled != null) {
            TraceConfig.logEnabled = logEnabled;
        }
        if (debugEnabled != null) {
            TraceConfig.debugEnabled = debugEnabled;
        }
        // Runs after every assignment, so the log shows the new values; it runs even when every
        // argument is null.
        logConfig();
    }
}
