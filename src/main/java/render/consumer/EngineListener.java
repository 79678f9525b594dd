/*
 * Callback contract: a start notice, then a framebuffer for each frame.
 */
package render.consumer;

import g.p.g.p.t.buffer.state.Framebuffer;

public interface EngineListener {

	void onStart();

	void onFrame(Framebuffer consumer);
}
