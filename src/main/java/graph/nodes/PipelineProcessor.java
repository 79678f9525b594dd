/*
 * Named, switchable step producing a result from a FrameContext.
 */
package graph.nodes;

import g.p.g.p.t.buffer.state.FrameContext;

public interface PipelineProcessor {

    boolean isEnabled();

    String getName();

    Object process(FrameContext state);

}
