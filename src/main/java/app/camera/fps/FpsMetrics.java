/*
 * Accumulates FPS analysis entities in a live map keyed by metric name. mergeEntities folds each
 * sampled entity in: it keeps the maximum for max_second_time, pulls slow frames out of
 * frame_render_interval into stuck_frame and adds up the rest. It then refreshes output_fps and
 * counts a frame. recordInputFps refreshes input_fps. computeFrameIntervalStdDev turns the
 * collected intervals into frame_interval_studv. The map is a plain HashMap that the @MainThread
 * methods share.
 */
package app.camera.fps;

import androidx.annotation.MainThread;

import app.preview.output.ScreenTextureOutputReceiver;

import camera.statistics.FpsStatsSource;

import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.media.renderarch.arch.input.camerainput.SecondAnalysisEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FpsMetrics implements FpsStatsSource {
    /**
     * Set by setPaused and read by isStarted, which FpsLogger checks before logging.
     */
    public boolean enabled;
    /**
     * Becomes true once frameCount passes 10, and isEnabled returns it.
     */
    public boolean warmedUp;
    public int frameCount;
    /**
     * This sum and renderIntervals grow together in mergeEntities. Only computeFrameIntervalStdDev
     * clears them; resetAnalysis does not.
     */
    public long frameIntervalSum;
    /**
     * Live map, returned as is by getLiveAnalysisEntities; getAnalysisEntities hands out a copy.
     */
    public Map<String, FpsSampler.AnalysisEntity> analysisEntities = new HashMap(8);
    public List<Long> renderIntervals = new ArrayList();

    @Override
    public final boolean isStarted() {
        return this.enabled;
    }

    @Override
    public void onRenderStart() {

    }

    @MainThread
    public final Map<String, FpsSampler.AnalysisEntity> getLiveAnalysisEntities() {
        return analysisEntities;
    }

    @MainThread
    public void recordInputFps(long inputTimeStamp) {
        // The first call creates the entity with its report key. The put stores it, and is a no-op
        // in effect when the entity already existed.
        FpsSampler.AnalysisEntity entity = getLiveAnalysisEntities().get("input_fps");
        if (entity == null) {
            entity = new FpsSampler.AnalysisEntity();
            entity.generateReportKey("input_fps");
        }
        entity.refreshTime(inputTimeStamp);
        getLiveAnalysisEntities().put("input_fps", entity);
    }

    @MainThread
    public void mergeEntities(long currentTime, Map<String, FpsSampler.AnalysisEntity> newEntities) {
        for (Map.Entry<String, FpsSampler.AnalysisEntity> entry : newEntities.entrySet()) {
            String key = entry.getKey();
            FpsSampler.AnalysisEntity entity = entry.getValue();
            // Entries without data are skipped and leave the stored entity for that key untouched.
            if (!entity.hasData()) {
                continue;
            }
            //合并
            FpsSampler.AnalysisEntity oldEntity = analysisEntities.get(key);
            // With no frame_render_interval entry, the stuck_frame entity is reused. After the put
            // below, the same object can then sit under both keys.
            if (oldEntity == null && "frame_render_interval".equals(key)) {
                // 当更新数据时找不到 frame_render_interval 的旧数据时候，就回头找找 stuck_frame 看看有没有
                oldEntity = analysisEntities.get("stuck_frame");
            }

            if (oldEntity == null) {
                oldEntity = new FpsSampler.AnalysisEntity();
                oldEntity.generateReportKey(key);
            }
            // Example: a stored value of 40 and a new one of 55 give 55; a new value of 30 leaves
            // 40.
            if ("max_second_time".equals(key)) {
                if (entity.getSumTimeConsuming() > oldEntity.getSumTimeConsuming()) {
                    oldEntity.setSumTimeConsuming(entity.getSumTimeConsuming());
                }
            } else if ("frame_render_interval".equals(key)) {
                // The cast assumes the frame_render_interval entity is a SecondAnalysisEntity; any
                // other type throws ClassCastException.
                List<Long> intervalList = ((SecondAnalysisEntity) entity).getRenderIntervalList();
                renderIntervals.addAll(intervalList);
                long stuckTimeConsuming = 0L;
                int stuckCount = 0;
                // Example: for intervals [16, 50, 17], where isSlowFrame accepts only 50, the sum
                // grows by 83 and stuckCount=1 with stuckTimeConsuming=50.
                for (long interval : intervalList) {
                    frameIntervalSum += interval;
                    if (ScreenTextureOutputReceiver.isSlowFrame(interval)) {
                        stuckCount++;
                        stuckTimeConsuming += interval;
                    }
                }
                if (stuckTimeConsuming > 0 && stuckCount > 0) {
                    oldEntity.refreshTime(stuckTimeConsuming, stuckCount);
                    oldEntity.generateReportKey("stuck_frame");
                    analysisEntities.put("stuck_frame", oldEntity);
                }
            } else {
                oldEntity.plus(entity);
            }
            analysisEntities.put(key, oldEntity);
        }
        // output_fps is refreshed on every merge, even when every input was skipped. The time
        // passed in is the caller's transformId.
        FpsSampler.AnalysisEntity entity = getLiveAnalysisEntities().get("output_fps");
        if (entity == null) {
            entity = new FpsSampler.AnalysisEntity();
            entity.generateReportKey("output_fps");
        }
        entity.refreshTime(currentTime);
        getLiveAnalysisEntities().put("output_fps", entity);

        countFrame();
    }

    @MainThread
    public void computeFrameIntervalStdDev() {
        // Example: intervals [10, 20, 30] give an average of 20 and a variance of
        // (100+0+100)/3≈66.7. The standard deviation is ≈8.16, stored as 8 after the long cast.
        if (frameIntervalSum > 0 && renderIntervals != null && renderIntervals.size() > 0) {
            double avg = (double) frameIntervalSum / renderIntervals.size();

            double sum = 0;
            for (int i = 0; i < renderIntervals.size(); i++) {
                double diff = renderIntervals.get(i) - avg;
                sum += diff * diff;
            }
            sum = sum / renderIntervals.size();
            double stdDev = Math.sqrt(sum);
            FpsSampler.AnalysisEntity entity = getLiveAnalysisEntities().get("frame_interval_studv");
            if (entity == null) {
                entity = new FpsSampler.AnalysisEntity();
            }
            entity.refreshTime((long) stdDev);
            getLiveAnalysisEntities().put("frame_interval_studv", entity);
            // The raw interval entry is dropped once it has been summarised; stuck_frame stays.
            getLiveAnalysisEntities().remove("frame_render_interval");
            renderIntervals.clear();
            frameIntervalSum = 0;
        }
    }

    public void countFrame() {
        frameCount++;
        // The eleventh call is the first to set warmedUp.
        if (frameCount > 10) {
            warmedUp = true;
        }
    }

    @MainThread
    @Override
    public void resetAnalysis() {
        warmedUp = false;
        frameCount = 0;
        // Only the map and the counters are cleared here. The pending intervals and their sum
        // survive.
        analysisEntities.clear();
    }

    @Override
    public Map<String, FpsSampler.AnalysisEntity> getAnalysisEntities() {
        // The copy holds the same entity objects, so changing an entity through it still changes
        // the live data.
        HashMap<String, FpsSampler.AnalysisEntity> fpsMap = new HashMap(8);
        fpsMap.putAll(getLiveAnalysisEntities());
        return fpsMap;
    }

    @Override
    public final void setPaused(boolean paused) {
        this.enabled = paused;
    }

    @Override
    public boolean isEnabled() {
        return warmedUp;
    }

}
