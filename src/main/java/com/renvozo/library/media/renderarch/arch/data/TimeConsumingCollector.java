/*
 * Measures how long named stages take. startProcess or startProcessAt records a start timestamp in
 * nanoseconds for a key. endProcess or endProcessAt turns the elapsed time into milliseconds,
 * stores it in timeConsumingMap and forgets the start. The static enabled flag, shared by every
 * instance, gates all recording, and the maps are plain HashMaps with no locking.
 */
package com.renvozo.library.media.renderarch.arch.data;

import android.text.TextUtils;

import app.camera.util2.TraceLog;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耗时采集类
 *
 */
public class TimeConsumingCollector {

    /**
     * Caches the derived send key per input key, so "render_total" maps to "render_total_Send"
     * after the first call; the static HashMap is not synchronized.
     */
    public static Map<String, String> sendKeyCache = new HashMap<>(4);

    public static String getSendKey(String key) {
        String sendKey = sendKeyCache.get(key);
        if (TextUtils.isEmpty(sendKey)) {
            sendKey = key + "_Send";
            sendKeyCache.put(key, sendKey);
        }
        return sendKey;
    }

    /**
     * While false, starts are not recorded, ends return null and clearData does nothing.
     */
    public static boolean enabled = false;

    public static final List<String> totalStageKeys = new ArrayList<String>() {
        {
            add("render_total");
            add("primary_total");
            add("one_frame_handle");
        }
    };

    public static final List<String> detectionKeys = new ArrayList<String>() {
        {
            add("output_fps");
            add("input_fps");
            add("Face_Detect");
            add("HA_Detect");
            add("AnimalDetect");
            add("SkeletonDetect");
            add("Segment_Detect");
            add("stuck_frame");
        }
    };

    public Map<String, Long> timeConsumingMap = new HashMap<>(16);
    public Map<String, Long> startTimeMap = new HashMap<>(16);


    /**
     * 结束统计并返回耗时
     */
    public Long endProcess(String key) {
        if (TraceLog.isEnabled()) {
            TraceLog.log("TimeController", "endProcess: " + key);
        }
        return endProcessAt(key, TimeUtil.nowNanos());
    }


    /**
     * 显示的指定时间计算耗时
     */
    public Long endProcessAt(String key, long endTimeNS) {
        if (TraceLog.isEnabled()) {
            TraceLog.log("TimeController", "endProcess: " + key + " " + endTimeNS);
        }
        if (enabled) {
            Long startTime = startTimeMap.get(key);
            // A key with no recorded start (never started, already ended, or recording was off at
            // start) yields null and leaves timeConsumingMap unchanged.
            if (null != startTime) {
                long consumingTime = endTimeNS - startTime;
                timeConsumingMap.put(key, TimeUtil.nanosToMs(consumingTime));
                // Removing the start makes a second end for the same key return null instead of
                // measuring again.
                startTimeMap.remove(key);
                return TimeUtil.nanosToMs(consumingTime);
            }
        }
        return null;
    }

    /**
     * Marks a stage boundary: ends the stage when it was started, otherwise starts it.
     */
    public void mark(String key) {
        // With enabled false no start is ever stored, so every mark takes the start branch and
        // records nothing.
        if (startTimeMap.containsKey(key)) {
            endProcess(key);
        } else {
            startProcess(key);
        }
    }

    public Map<String, Long> getTimeConsumingMap() {
        return timeConsumingMap;
    }

    public void clearData() {
        if (enabled) {
            timeConsumingMap.clear();
            startTimeMap.clear();
        }
    }

    /**
     * 开始统计时间
     */
    public void startProcess(String key) {
        if (TraceLog.isEnabled()) {
            TraceLog.log("TimeController", "startProcess: " + key);
        }
        startProcessAt(key, TimeUtil.nowNanos());
    }

    public void startProcessAt(String key, long startTime) {
        if (TraceLog.isEnabled()) {
            TraceLog.log("TimeController", "startProcess: " + key);
        }
        if (enabled) {
            startTimeMap.put(key, startTime);
        }
    }

}
