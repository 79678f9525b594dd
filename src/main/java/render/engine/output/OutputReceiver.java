package render.engine.output;

import app.gl.config.EglFactory;
import g.p.g.p.t.buffer.state.FrameContext;
import render.engine.Frame;

/**
 * A target that the consumer hands each rendered texture to: the screen, a cache, a bitmap reader,
 * the video encoder. prepare and release run on the render thread with its EGL context; a receiver
 * with its own surface (needsMakeCurrent) is made current before each frame while it is ready.
 */
public abstract class OutputReceiver {

    public abstract String getName();

    public boolean isReady() {
        return true;
    }

    public boolean needsMakeCurrent() {
        return false;
    }

    public boolean makeCurrent() {
        return true;
    }

    public boolean isAsync() {
        return false;
    }

    public boolean isTextureOutput() {
        return false;
    }

    public boolean isRecordPaused() {
        return false;
    }

    public void prepare(EglFactory context) {
    }

    public void release() {
    }

    /** Takes the frame's texture; true when it was used. */
    public abstract boolean onTextureOutput(Frame frame, FrameContext context, int textureId);
}
