/*
 * Adds one pending start time in nanoseconds to the fps sampler's timing entity, so a single
 * interval at a time can be measured and folded into the entity's sum, count, minimum and maximum
 * as milliseconds.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput;

import render.util.TimeUtil;

/**
 * 事件分析实体
 *
 */
public class EventAnalysisEntity extends FpsSampler.AnalysisEntity {
    private Long startTime;

    public void clearStartTime() {
        this.startTime = null;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public long logEndTime() {
        return logEndTime(null);
    }

    public long logEndTime(Long endTime) {
        if (this.startTime != null) {
            if (endTime == null) {
                endTime = TimeUtil.nowNanos();
            }
            long usedTimeMills = TimeUtil.nanosToMs(endTime - this.startTime);
            // An interval that converts to 0 ms or less, including an end before the start, is not
            // recorded; the start is cleared and 0 is returned.
            if (usedTimeMills > 0) {
                logTimeConsuming(usedTimeMills);
                return usedTimeMills;
            }
        }
        clearStartTime();
        return 0;
    }

    public void logStartTime() {
        logStartTime(null);
    }

    public void logStartTime(Long startTime) {
        this.startTime = startTime == null ? TimeUtil.nowNanos() : startTime;
    }

    public void logTimeConsuming(long timeConsuming) {
        refreshTime(timeConsuming);
        clearStartTime();
    }
}
