package com.renvozo.library.media.renderarch.arch.input.camerainput;

import java.util.ArrayList;
import java.util.List;

/**
 * The "frame_render_interval" entry of FpsSampler: keeps every render interval of the window
 * (FpsMetrics reads the list for stuck frames and the interval spread).
 */
public class SecondAnalysisEntity extends FpsSampler.AnalysisEntity {
    private final List<Long> renderIntervalList = new ArrayList<>();

    public void addRenderInterval(long interval) {
        renderIntervalList.add(interval);
        // Counted like any sample, so the window's hasData pass keeps the entry.
        refreshTime(interval);
    }

    public List<Long> getRenderIntervalList() {
        return renderIntervalList;
    }

    @Override
    public void copy(FpsSampler.AnalysisEntity entity) {
        super.copy(entity);
        if (entity instanceof SecondAnalysisEntity) {
            renderIntervalList.clear();
            renderIntervalList.addAll(((SecondAnalysisEntity) entity).renderIntervalList);
        }
    }

    @Override
    public void clearEntity() {
        super.clearEntity();
        renderIntervalList.clear();
    }
}
