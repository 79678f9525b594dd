/*
 * Describes the frame the engine draws through plain fields instead of the per-item maps, so reset
 * clears neither the size nor the type.
 */
package com.renvozo.mtee.data;

/** The frame that the engine draws: its type, resolution class, size, and whether frames keep coming. */
public class MTEEFrameData extends MTEEBaseData {

    private int frameType;
    private int frameResolution;
    public int width;
    public int height;
    /**
     * Defaults to false until setIsContinuousInputStream changes it.
     */
    public boolean continuousInputStream;

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getFrameResolution() {
        return frameResolution;
    }

    public void setFrameResolution(int frameResolution) {
        this.frameResolution = frameResolution;
    }

    /**
     * Sets both sides at once; nothing checks that they are positive.
     */
    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setIsContinuousInputStream(boolean continuous) {
        continuousInputStream = continuous;
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
