/*
 * Counts frames over windows of about one second and, when reporting is on, aggregates per-key
 * timing stats for each window. Each sampleFrame call adds the gap since the previous call and
 * fires onStuckFrame on gaps over 200 ms. It also feeds the frame's stats into the long-lived
 * entities map. Once a second has accumulated, the listener receives the frame count and a
 * snapshot of entities copied into a pooled map. releaseReportMap returns that map to the pool
 * after a given number of releases.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.util.SynchronizedPool;

import render.util.TimeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * fps 采样器，每循环一个周期，生成一个fps对应的结果
 *
 */
public final class FpsSampler {
    /**
     * Nanoseconds summed from frame gaps in the current window; reset to 0 when a window is
     * reported.
     */
    public long accumulatedTime = 0;
    /**
     * Frames seen in the current window, including the frame that closes it.
     */
    public long frameCount = 0;
    /**
     * 上一秒的总帧数
     */
    public long lastFrameCount;
    /**
     * 上一帧的时间戳
     */
    public Long lastFrameTime;
    public OnFpsUpdateListener listener;
    /**
     * Per-key accumulators that live across windows; copied out and cleared at each window end.
     */
    public HashMap<String, AnalysisEntity> entities = new HashMap<>(16);
    public boolean reportEnabled;

    /**
     * Created lazily with room for four maps; until then releaseReportMap does nothing.
     */
    public SynchronizedPool<Map<String, AnalysisEntity>> mapPool;
    public final Map<Map<String, AnalysisEntity>, Integer> usageCounts = new HashMap<>(16);

    /**
     * 报告数据 key值为每个数据的主key，除次数外
     */
    public Map<String, AnalysisEntity> reportMap;

    public FpsSampler(String name) {
    }

    public final void recordSecondStats(@Nullable Map<String, Long> stats, long currentAccumulatedTime) {
        frameCount++;
        if (stats != null && reportEnabled) {
            for (Map.Entry<String, Long> entry : stats.entrySet()) {
                String key = entry.getKey();
                AnalysisEntity entity = entities.get(key);
                // This key gets a SecondAnalysisEntity fed through addRenderInterval; every other
                // key gets a plain AnalysisEntity updated with refreshTime, one sample per frame.
                if ("frame_render_interval".equals(key)) {
                    if (entity == null) {
                        entity = new SecondAnalysisEntity();
                        entities.put(key, entity);
                    }
                } else {
                    if (entity == null) {
                        entity = new AnalysisEntity();
                        entities.put(key, entity);
                    }
                }

                if (entity instanceof SecondAnalysisEntity) {
                    // 特殊数据处理
                    if ("frame_render_interval".equals(key)) {
                        ((SecondAnalysisEntity) entity).addRenderInterval(entry.getValue());
                    }
                } else {
                    entity.refreshTime(entry.getValue());
                }
            }

            // Only the frame that closes a window passes a positive time, so max_second_time gains
            // one sample per window, holding the window length in milliseconds.
            if (currentAccumulatedTime > 0) {
                AnalysisEntity maxSecondEntity = entities.get("max_second_time");
                if (maxSecondEntity == null) {
                    maxSecondEntity = new AnalysisEntity();
                    entities.put("max_second_time", maxSecondEntity);
                }
                maxSecondEntity.refreshTime(TimeUtil.nanosToMs(currentAccumulatedTime));
            }
        }
    }

    public final boolean hasListener() {
        return listener != null;
    }

    /**
     * 释放报告数据
     */
    public void releaseReportMap(int useIntegral, Map<String, AnalysisEntity> complete) {
        if (mapPool != null) {
            synchronized (mapPool.getLock()) {
                if (!usageCounts.containsKey(complete)) {
                    usageCounts.put(complete, 0);
                }
                // Each call counts one use; once the count reaches useIntegral the map is
                // untracked and returned to the pool. For example, with useIntegral 2 the first
                // call stores 1 and the second releases. A full pool, or one already holding the
                // map, refuses it.
                int useIntegralCount = usageCounts.get(complete);
                useIntegralCount += 1;
                if (useIntegralCount < useIntegral) {
                    usageCounts.put(complete, useIntegralCount);
                } else {
                    usageCounts.remove(complete);
                    mapPool.release(complete);
                }
            }
        }
    }

    /**
     * Restarts window timing and frame counting; entities, the report map and the pool are kept.
     */
    public void reset() {
        lastFrameCount = 0;
        lastFrameTime = null;
        accumulatedTime = 0;
        frameCount = 0;
    }

    public void setReportEnabled(boolean enable) {
        reportEnabled = enable;
    }

    public long sampleFrame(@Nullable Map<String, Long> stats, String txsz) {
        if (hasListener()) {
            long newTime = TimeUtil.nowNanos();
            // The first frame after construction or reset has no gap to measure, so it only starts
            // the clock.
            if (lastFrameTime == null) {
                accumulatedTime = 0;
            } else {
                long deltaTime = newTime - lastFrameTime;
                // 帧间隔超过 200ms（纳秒）视为卡顿
                if (deltaTime > 200000000L) {
                    if (null != listener) {
                        listener.onStuckFrame();
                    }
                }
                accumulatedTime += deltaTime;
            }
            lastFrameTime = newTime;

            // 1,000,000,000 ns is one second; a window can run longer because it closes only on
            // the first frame at or past that total.
            if (accumulatedTime >= 1000000000L) {
                recordSecondStats(stats, accumulatedTime);
                lastFrameCount = frameCount;
                if (reportEnabled) {
                    //生成report_map前清空数据
                    if (mapPool == null) {
                        mapPool = new SynchronizedPool<>(4);
                    }
                    // A pooled map keeps its old entries; they are cleared below and dropped by
                    // the final pass if nothing refills them.
                    reportMap = mapPool.acquire();
                    if (reportMap == null) {
                        reportMap = new HashMap<>(16);
                    }

                    for (Map.Entry<String, AnalysisEntity> entry : reportMap.entrySet()) {
                        entry.getValue().clearEntity();
                    }

                    if (stats != null) {
                        for (Iterator<Map.Entry<String, AnalysisEntity>> iterator = entities.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, AnalysisEntity> entry = iterator.next();
                            // Keys with no samples this window are removed from entities instead
                            // of being reported, and are recreated when they next appear.
                            if (entry.getValue() instanceof SecondAnalysisEntity && ((SecondAnalysisEntity) entry.getValue()).getRenderIntervalList().size() == 0
                                    || !(entry.getValue() instanceof SecondAnalysisEntity) && entry.getValue().getCount() == 0) {
                                //如果fps值为0剔除渲染的fps值
                                iterator.remove();
                            } else {
                                String key = entry.getKey();
                                AnalysisEntity entity;
                                // Values are copied into the report map's own entities, so
                                // entities can be cleared and reused while the listener holds the
                                // snapshot.
                                if (reportMap.containsKey(key)) {
                                    entity = reportMap.get(key);
                                } else {
                                    if ("frame_render_interval".equals(key)) {
                                        entity = new SecondAnalysisEntity();
                                    } else {
                                        entity = new AnalysisEntity();
                                    }
                                    reportMap.put(key, entity);
                                }
                                entity.copy(entry.getValue());
                                entry.getValue().clearEntity();
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(txsz)) {
                        AnalysisEntity entity = reportMap.get("txsz");
                        if (entity == null) {
                            entity = new StringAnalysisEntity();
                        }
                        ((StringAnalysisEntity) entity).setStrValue(txsz);
                        reportMap.put("txsz", entity);
                    }
                    //再次检查数据
                    for (Iterator<Map.Entry<String, AnalysisEntity>> iterator = reportMap.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, AnalysisEntity> entry = iterator.next();
                        // Drops entries whose hasData is false, such as pooled entries cleared
                        // above but not refilled this window.
                        if (!entry.getValue().hasData()) {
                            iterator.remove();
                        }
                    }
                }

                if (listener != null) {
                    // Listeners get null instead of a map while reporting is off.
                    listener.onFpsUpdate(lastFrameCount, reportEnabled ? reportMap : null);
                }
                // lastFrameTime is kept, so the next window's first gap is measured from this
                // frame.
                frameCount = 0;
                accumulatedTime = 0;
                return lastFrameCount;
            } else {
                recordSecondStats(stats, 0);
            }
        }
        return -1;
    }

    public void setOnFpsUpdateListener(OnFpsUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnFpsUpdateListener {
        void onFpsUpdate(long fps, @Nullable Map<String, AnalysisEntity> dataMap);

        void onStuckFrame();
    }

    /**
     * Running sum, count, minimum and maximum of timing samples for one key; minimum starts at
     * Long.MAX_VALUE and maximum at 0, so the first sample sets both.
     */
    public static class AnalysisEntity implements Serializable {
        private long sumTimeConsuming;
        private long maxTimeConsuming = 0;
        private long minTimeConsuming = Long.MAX_VALUE;
        private int count;

        private String mainKey;
        private String maxKey;
        private String countKey;

        public void clearEntity() {
            sumTimeConsuming = 0;
            count = 0;
            minTimeConsuming = Long.MAX_VALUE;
            maxTimeConsuming = 0;
        }

        /**
         * Copies only the statistics, not the report keys; a null source leaves this entity
         * unchanged.
         */
        public void copy(AnalysisEntity entity) {
            if (entity != null) {
                this.count = entity.count;
                this.sumTimeConsuming = entity.sumTimeConsuming;
                this.maxTimeConsuming = entity.maxTimeConsuming;
                this.minTimeConsuming = entity.minTimeConsuming;
            }
        }

        public void generateReportKey(String key) {
            this.mainKey = key;
            this.countKey = key + "_count";
            this.maxKey = key + "_max";
        }

        public int getCount() {
            return count;
        }

        public long getMaxTimeConsuming() {
            return maxTimeConsuming;
        }

        public long getMinTimeConsuming() {
            return minTimeConsuming;
        }

        public String getReportCountKey() {
            return countKey;
        }

        public String getReportMainKey() {
            return mainKey;
        }

        public String getReportMaxKey() {
            return maxKey;
        }

        public long getSumTimeConsuming() {
            return sumTimeConsuming;
        }

        public boolean hasData() {
            return this.count > 0;
        }


        /**
         * Merges another entity's totals: merging one holding samples 30 and 10 into an empty one
         * gives sum 40, count 2, max 30, min 10.
         */
        public void plus(AnalysisEntity entity) {
            this.sumTimeConsuming += entity.sumTimeConsuming;
            this.count += entity.count;
            if (entity.maxTimeConsuming >= this.maxTimeConsuming) {
                this.maxTimeConsuming = entity.maxTimeConsuming;
            }
            if (entity.minTimeConsuming < this.minTimeConsuming) {
                this.minTimeConsuming = entity.minTimeConsuming;
            }
        }

        public void refreshTime(long newTime) {
            refreshTime(newTime, 1);
        }

        /**
         * Adds newTime to the sum once however large count is, so refreshTime(90, 3) raises sum by
         * 90 and count by 3, and the value feeds max and min as a single sample.
         */
        public void refreshTime(long newTime, int count) {
            this.sumTimeConsuming += newTime;
            this.count += count;
            if (newTime >= maxTimeConsuming) {
                maxTimeConsuming = newTime;
            }
            if (newTime < minTimeConsuming) {
                minTimeConsuming = newTime;
            }
        }

        public void setSumTimeConsuming(long sumTimeConsuming) {
            this.sumTimeConsuming = sumTimeConsuming;
            this.count = 1;
        }

    }
}
