package com.renvozo.library.media.renderarch.arch.input.camerainput;

/**
 * A report entry that carries a text value instead of timings (FpsSampler's "txsz", the texture
 * size, read by CameraStatisticsManager).
 */
public class StringAnalysisEntity extends FpsSampler.AnalysisEntity {
    private String strValue;

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    /** Holds data while it carries a value (the reader clears it once read). */
    @Override
    public boolean hasData() {
        return strValue != null;
    }
}
