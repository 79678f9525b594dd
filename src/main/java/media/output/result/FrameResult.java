/*
 * Output result carrying a Framebuffer, tagged with type 1 to set it apart from bitmaps.
 */
package media.output.result;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * 渲染输出的一个结果，是Framebuffer
 */
public class FrameResult extends OutputResult<Framebuffer> {
    public FrameResult() {
        super(1);
    }

    public FrameResult(Framebuffer data) {
        super(1);
        setData(data);
    }
}
