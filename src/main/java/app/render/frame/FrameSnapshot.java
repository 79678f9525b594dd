/*
 * Records which draw listeners act as a frame's input and output textures, together with a format
 * and flags, so the values can be reset or copied field by field into another instance.
 */
package app.render.frame;

import androidx.annotation.NonNull;

import render.engine.frame.RenderContract;

public class FrameSnapshot {

    public RenderContract.DrawListener inputTexture;
    public RenderContract.DrawListener outputTexture;
    public int format;
    public boolean flushed;
    public boolean valid;
    public boolean enabled;
    public boolean mirror;
    public boolean capturing;
    public boolean useAlphaPipe;
    public boolean needsCopy;

    /**
     * A format of -1 means no format is set. flushed, enabled, useAlphaPipe and needsCopy keep
     * their values through a reset.
     */
    public void reset() {
        valid = false;
        inputTexture = null;
        outputTexture = null;
        format = -1;
        mirror = false;
        capturing = false;
    }

    /**
     * Copies the listener references, not the listeners. useAlphaPipe and needsCopy are not copied
     * and keep this instance's values.
     */
    public void copyFrom(@NonNull FrameSnapshot item) {
        inputTexture = item.inputTexture;
        outputTexture = item.outputTexture;
        format = item.format;
        valid = item.valid;
        flushed = item.flushed;
        enabled = item.enabled;
        mirror = item.mirror;
        capturing = item.capturing;
    }
}
