/*
 * Holds segmentation settings: bit flags for the inherited option word, mask size and mode fields,
 * and three EnumMaps keyed by sub-module mode that the setters fill. Each setter calls put, so a
 * second call for the same sub-module replaces the first value; detectorType returns 1.
 */
package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTSegmentOption extends MTAiEngineOption {
    /**
     * Flags combine by OR; for example HALF_BODY | HAIR gives 1 | 2 = 3, and HEAD is 1 << 5 = 32.
     */
    public static final long MT_SEGMENT_ENABLE_HALF_BODY = 1;
    public static final long MT_SEGMENT_ENABLE_HAIR = 1 << 1;
    public static final long MT_SEGMENT_ENABLE_SKY = 1 << 2;
    public static final long MT_SEGMENT_ENABLE_SKIN = 1 << 3;
    public static final long MT_SEGMENT_ENABLE_CLOTH = 1 << 4;
    public static final long MT_SEGMENT_ENABLE_HEAD = 1 << 5;
    public int mode;
    public int maskWidth;
    public int maskHeight;
    public boolean rtNeedCpuData;
    @Override public int detectorType() { return 1; }
    public enum MTSegmentModuleMode {
        MTSegmentModuleMode_HALFBODY, MTSegmentModuleMode_HAIR, MTSegmentModuleMode_SKY, MTSegmentModuleMode_SKIN,
        MTSegmentModuleMode_CLOTH, MTSegmentModuleMode_MUTI
    }

    /**
     * EnumMap throws NullPointerException on a null key and iterates in the enum's declaration
     * order; final fixes the map objects, not their contents.
     */
    public final java.util.Map<MTSegmentModuleMode, Integer> modelModes = new java.util.EnumMap<>(MTSegmentModuleMode.class);
    public final java.util.Map<MTSegmentModuleMode, Boolean> optFlows = new java.util.EnumMap<>(MTSegmentModuleMode.class);
    public final java.util.Map<MTSegmentModuleMode, String> shaderFilePaths = new java.util.EnumMap<>(MTSegmentModuleMode.class);

    public void SetMode(MTSegmentModuleMode module, int mode) {
        modelModes.put(module, mode);
    }

    public void setOptFlow(MTSegmentModuleMode module, boolean enabled) {
        optFlows.put(module, enabled);
    }

    public void SetShaderFilePath(MTSegmentModuleMode module, String path) {
        shaderFilePaths.put(module, path);
    }
}
