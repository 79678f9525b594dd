/*
 * Keyed, prioritised, switchable node that receives messages, data, and frames with a
 * DetectConfig; NodeServer files every instance under its normal providers.
 */
package graph.nodes;

import androidx.annotation.Nullable;
import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.FrameInfo2;

public interface ProcessorNode extends KeyedNode {

    boolean isEnabled();

    int getPriority();

    void onMessage(@Nullable Object property, FrameContext context);

    void onData(Object data);

    void onProcess(FrameInfo2 state, DetectConfig config);

}
