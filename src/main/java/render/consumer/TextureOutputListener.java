/*
 * Callback receiving the program set, frame state and output texture id.
 */
package render.consumer;

import render.engine.Frame;
import g.p.g.p.t.buffer.state.FrameContext;

/**
 * 纹理输出监听
 */
public interface TextureOutputListener {
    void onTextureOutput(Frame params, FrameContext state, int input);
}
