/*
 * Declares start and stop callbacks plus a boolean query for whether the state is active.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.BaseListener;

public interface StateQueryListener extends BaseListener {
    void onStateStart();
    boolean isStateActive();
    void onStateStop();
}
