/*
 * Holds references to the target image, texture frame and source metadata that one render uses,
 * with usage flags.
 */
package app.render.frame;

import render.source.SourceMeta;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;

public class RenderSlot {
    public boolean inUse;
    public boolean locked;
    public boolean ready;
    public boolean valid;
    public ByteImage target;
    public ByteFrame texture;
    public SourceMeta surface;

    /**
     * Drops only the references; the flags keep their values.
     */
    public void clear() {
        surface = null;
        target = null;
        texture = null;
    }
}
